/*
 * Replays a scripted session, printing the transcript to System.out. For example,
 * -Dcalls="doCreditPayment value=1.15;card" calls doCreditPayment with {value=1.15} and then
 * presents a card.
 */
package br.com.alvolor.sabor_plus;

import java.util.LinkedHashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: boots MainActivity and plays the Flutter UI with the steps in -Dcalls, separated by
 * ';'. A step is a channel call, "method key=value ...", or a host step: "card" presents a card to
 * the terminal, "cancel" presses the progress dialog's Cancelar button.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void run() {
        Host host = new Host(System.out);
        // An unset property gives the single step "", which the isEmpty check skips.
        for (String step : System.getProperty("calls", "").split(";")) {
            String[] words = step.trim().split("\\s+");
            if (words[0].equals("card"))
                host.card();
            else if (words[0].equals("cancel"))
                host.cancel();
            else if (!words[0].isEmpty())
                host.call(words[0], arguments(words));
        }
    }

    /** Numbers with a dot are Double, whole numbers Integer, the rest strings. */
    private static Map<String, Object> arguments(String[] words) {
        Map<String, Object> arguments = new LinkedHashMap<>();
        for (int i = 1; i < words.length; i++) {
            // With limit 2, "a=b=c" maps a to "b=c"; a word without '=' maps to the empty string.
            String[] pair = words[i].split("=", 2);
            String value = pair.length > 1 ? pair[1] : "";
            // "3" becomes Integer 3, ".5" or "1.15" becomes a Double, and "1." stays a String; a
            // whole number past int range makes Integer.valueOf throw NumberFormatException.
            arguments.put(pair[0], value.matches("-?\\d+") ? (Object) Integer.valueOf(value)
                    : value.matches("-?\\d*\\.\\d+") ? (Object) Double.valueOf(value) : value);
        }
        return arguments;
    }
}
