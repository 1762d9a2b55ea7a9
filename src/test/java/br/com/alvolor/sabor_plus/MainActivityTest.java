/*
 * Exercises each channel method from start to finish. A fresh Host per test boots MainActivity
 * with the PaymentTerminal bound, the test plays calls plus card or cancel steps, and the
 * assertions match substrings of the shared log. Host and the terminal write to the same stream in
 * order, so one test can check what the terminal received (cents, installment type, print
 * quality), what the UI showed (dialogs, toasts) and what the channel answered. In the expected
 * answers, 1 means success, 0 means failure and 99 means a cancelled payment.
 */
package br.com.alvolor.sabor_plus;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The channel's jobs, called as the Flutter UI calls them, with the terminal stand-in answering. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Assertions search the whole log so far, so a check after a second call only proves something
     * if that text could not have come from the first; "< printFile: 0" works because the first
     * print answered 1.
     */
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();
    private Host host;

    @Before
    public void boot() {
        host = new Host(new PrintStream(log, true, StandardCharsets.UTF_8));
    }

    @Test
    public void getStoragePathAnswersTheExternalStorageDirectory() {
        host.call("getStoragePath", arguments());
        assertThat(transcript(), containsString("< getStoragePath: " + Environment.getExternalStorageDirectory().getAbsolutePath()));
    }

    @Test
    public void creditPaymentChargesTheValueInCentsAndAnswersOne() {
        // 1.15 * 100 is 114.99999999999999 in double arithmetic, so the expected "115 cents" shows
        // that the app's conversion rounds rather than truncating to 114.
        host.call("doCreditPayment", arguments("value", 1.15, "color", "#1E88E5"));
        // Without the card, the payment stays waiting in the terminal: the call's settle returns
        // after the quiet period, and there is no answer yet.
        host.card();
        assertThat(transcript(), containsString("payment type 1, 115 cents, installment type 1, 1 installment(s), reference SAMPLEAPP"));
        // The dialog title and the button colour reach the terminal only on a receipt request, and
        // the colour is the one passed in the call.
        assertThat(transcript(), containsString("second copy dialog \"2ª VIA\", button colour #1E88E5"));
        assertThat(transcript(), containsString("dialog shows \"INFORMA A SENHA\""));
        assertThat(transcript(), containsString("< doCreditPayment: 1"));
        // The progress dialog has closed by the time the payment answers.
        assertFalse(host.dialog().isShowing());
    }

    @Test
    public void creditWithInstallmentsSendsInstallmentTypeTwoWithParcela() {
        // parcela 3 turns into installment type 2 with 3 installments, where a plain credit
        // payment sends type 1 with 1 installment.
        host.call("doCreditPaymentWithInstallments", arguments("value", 4.35, "parcela", 3));
        host.card();
        assertThat(transcript(), containsString("payment type 1, 435 cents, installment type 2, 3 installment(s)"));
        assertThat(transcript(), containsString("< doCreditPaymentWithInstallments: 1"));
    }

    @Test
    public void debitPaymentSendsPaymentTypeTwo() {
        host.call("doDebitPayment", arguments("value", 19.99));
        host.card();
        assertThat(transcript(), containsString("payment type 2, 1999 cents, installment type 1, 1 installment(s)"));
        assertThat(transcript(), containsString("< doDebitPayment: 1"));
    }

    @Test
    public void refusedPaymentAnswersZeroAndShowsTheTerminalsMessage() {
        // The terminal refuses an amount of 0 cents at once, so no card step is needed, and its
        // "A01 - VALOR INVALIDO" message ends up in a toast.
        host.call("doCreditPayment", arguments("value", 0.0));
        assertThat(transcript(), containsString("< doCreditPayment: 0"));
        assertThat(transcript(), containsString("toast: A01 - VALOR INVALIDO"));
    }

    @Test
    public void printFilePrintsTheFileWithQualityFourAndStep120() throws Exception {
        host.call("printFile", arguments("file", ticket().getPath()));
        // The ticket is 18 bytes: "PEDIDO 12" (9), the newline (1) and "X-BURGER" (8); quality 4
        // and step 120 are values the app chose, not ones in the arguments.
        assertThat(transcript(), containsString("(18 bytes), quality 4, step 120"));
        assertThat(transcript(), containsString("| X-BURGER"));
        assertThat(transcript(), containsString("< printFile: 1"));
        host.call("printFile", arguments("file", "/nonexistent/ticket.txt"));
        assertThat(transcript(), containsString("< printFile: 0"));
    }

    @Test
    public void printFilesShowsMessageInfoAndClosesAfterTheLastTicket() throws Exception {
        String file = ticket().getPath();
        // With countFicha 2 of 3 the dialog stays open with messageInfo as its text; only the last
        // ticket, 3 of 3, closes it.
        host.call("printFiles", arguments("file", file, "messageInfo", "Ficha 2 de 3", "countFicha", 2, "countFichaTotal", 3));
        assertThat(transcript(), containsString("| X-BURGER"));
        assertTrue(host.dialog().isShowing());
        assertEquals("Ficha 2 de 3", shadowOf(host.dialog()).getMessage().toString());
        host.call("printFiles", arguments("file", file, "messageInfo", "Ficha 3 de 3", "countFicha", 3, "countFichaTotal", 3));
        assertFalse(host.dialog().isShowing());
        assertThat(transcript(), containsString("< printFiles: 1"));
        // A ticket whose print fails (here its file is missing) answers 0 and closes the dialog too.
        host.call("printFiles", arguments("file", "/nonexistent/ticket.txt", "messageInfo", "Ficha 1 de 2", "countFicha", 1, "countFichaTotal", 2));
        assertThat(transcript(), containsString("< printFiles: 0"));
        assertFalse(host.dialog().isShowing());
    }

    @Test
    public void cancelIsEnabledByTheCardPromptAndAbortsThePayment() {
        host.call("doCreditPayment", arguments("value", 12.5));
        int disabled = transcript().indexOf("Cancelar disabled");
        // indexOf gives -1 when "Cancelar enabled" was never printed, which fails this check, so
        // the button must have started disabled and then become enabled.
        assertTrue(disabled >= 0 && disabled < transcript().indexOf("Cancelar enabled"));
        // The terminal answers the waiting payment with C13, which the channel reports as 99.
        host.cancel();
        assertThat(transcript(), containsString("< doCreditPayment: 99"));
    }

    @Test
    public void unknownCallIsNotImplementedAndClosesTheDialog() throws Exception {
        host.call("printFiles", arguments("file", ticket().getPath(), "messageInfo", "Ficha 1 de 2", "countFicha", 1, "countFichaTotal", 2));
        assertTrue(host.dialog().isShowing());
        // A method the handler does not know answers notImplemented, and the open print dialog is
        // closed as well.
        host.call("reprint", arguments());
        assertThat(transcript(), containsString("< reprint: notImplemented"));
        assertFalse(host.dialog().isShowing());
    }

    private String transcript() {
        return log.toString(StandardCharsets.UTF_8);
    }

    private static File ticket() throws Exception {
        // Each call creates a new, uniquely named file, so tests do not share a ticket.
        File file = File.createTempFile("ticket", ".txt");
        Files.write(file.toPath(), "PEDIDO 12\nX-BURGER".getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static Map<String, Object> arguments(Object... keysAndValues) {
        Map<String, Object> arguments = new LinkedHashMap<>();
        // The arguments come in key, value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException, and LinkedHashMap keeps the given order in the printed
        // "> " lines.
        for (int i = 0; i < keysAndValues.length; i += 2)
            arguments.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return arguments;
    }
}
