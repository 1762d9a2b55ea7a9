/*
 * Drives MainActivity under Robolectric as one session and prints it as a transcript. The
 * constructor builds the activity and binds the PaymentTerminal's Messenger binder as the service
 * the client library binds to. After that, call, card and cancel push input in, and settle turns
 * the main looper so answers can arrive. Each step prints a "> " line, each channel answer prints
 * a "< " line, and report adds dialog and toast changes, so the order of out follows the order of
 * events. unanswered is the shared state: call raises it, the Result lowers it, and settle waits
 * on it.
 */
package br.com.alvolor.sabor_plus;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Button;

import app.valralio.client.ValraLioService;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import java.io.PrintStream;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import terminal.PaymentTerminal;

/**
 * The host's part: Android starts MainActivity, the terminal's payment service answers its
 * binding, and the Flutter UI calls the channel. What happens is printed to out as it happens.
 */
class Host {
    /**
     * This must equal the name MainActivity registers its MethodChannel under; otherwise the
     * BinaryMessenger finds no handler and every call answers notImplemented.
     */
    static final String CHANNEL = "br.com.alvolor.sabor_plus/pag_seguro";
    /**
     * settle gives up once the main looper has had nothing to run for this long, so a call that
     * waits for a card returns control to the test after about half a second.
     */
    private static final long QUIET_MILLIS = 500;

    final MainActivity activity;
    final PaymentTerminal terminal;
    private final PrintStream out;
    private final ShadowLooper mainLooper = shadowOf(Looper.getMainLooper());
    /**
     * Raised by each call and lowered by success or notImplemented; a payment still waiting for a
     * card stays counted, so the settle inside a later card() keeps waiting for its answer.
     */
    private int unanswered;
    /**
     * Empty at first, so the first ProgressDialog seen is always printed.
     */
    private String dialogState = "";
    private int toasts;

    Host(PrintStream out) {
        this.out = out;
        // setup() takes the activity through create, start and resume, so configureFlutterEngine
        // has registered the channel handler before the first call.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        terminal = new PaymentTerminal(out);
        ComponentName component = ValraLioService.ServiceIntents.getIntent(ValraLioService.Companion).getComponent();
        // From here on, a bindService for this component connects to the terminal's Messenger; it
        // has to be in place before any call that makes the client bind.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(component, terminal.getBinder());
    }

    void call(String method, Map<String, Object> arguments) {
        out.println("> " + method + " " + arguments);
        unanswered++;
        activity.getFlutterEngine().getDartExecutor().getBinaryMessenger().send(CHANNEL, new MethodCall(method, arguments),
                new MethodChannel.Result() {
                    @Override
                    public void success(Object result) {
                        unanswered--;
                        out.println("< " + method + ": " + result);
                    }

                    @Override
                    public void notImplemented() {
                        unanswered--;
                        out.println("< " + method + ": notImplemented");
                    }
                });
        // Settling inside call means the answer, or the dialogs and toasts it caused, are already
        // in the transcript when the caller's assertions run.
        settle();
    }

    void card() {
        out.println("> card");
        terminal.presentCard();
        // presentCard only posts to the terminal's own thread, so settle is what lets the status
        // updates and the pending payment's answer reach the main thread.
        settle();
    }

    void cancel() {
        out.println("> cancel");
        ProgressDialog dialog = dialog();
        Button cancel = dialog == null ? null : dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        // The button is null when the latest dialog is not a ProgressDialog; in that case, or when
        // it is disabled, nothing is clicked and the looper is not turned.
        if (cancel == null || !cancel.isEnabled()) {
            out.println("Cancelar is not enabled");
            return;
        }
        cancel.performClick();
        settle();
    }

    /** Runs the main looper until the calls made so far have answered or nothing more happens. */
    void settle() {
        // This is reset whenever the looper had work, so the 500 ms limit measures idleness:
        // status replies arriving 50 ms apart keep pushing the deadline back.
        long quietSince = System.currentTimeMillis();
        while (true) {
            if (!mainLooper.isIdle()) {
                mainLooper.idle();
                quietSince = System.currentTimeMillis();
            }
            // report only samples between idles, so a dialog state that comes and goes within one
            // idle() is never printed.
            report();
            if (unanswered == 0 || System.currentTimeMillis() - quietSince > QUIET_MILLIS)
                return;
            // This short pause lets the terminal's thread post its next reply before the next
            // check.
            sleep();
        }
    }

    /** Runs a blocking client call off the main thread, as the app does, while the main looper turns. */
    <T> T offMain(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        // The main looper keeps turning so that whatever the blocking call waits for on it can
        // run; the loop ends only when the task is done.
        while (!task.isDone()) {
            mainLooper.idle();
            sleep();
        }
        // If the call threw, get rethrows that exception wrapped in an ExecutionException.
        return task.get();
    }

    ProgressDialog dialog() {
        // This is the latest dialog Robolectric saw shown, and it is still returned after it is
        // dismissed, which is why tests can assert isShowing() is false; any other dialog type
        // gives null.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof ProgressDialog ? (ProgressDialog) dialog : null;
    }

    private void report() {
        ProgressDialog dialog = dialog();
        if (dialog != null) {
            Button cancel = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
            // For example: shows "INFORMA A SENHA", Cancelar enabled.
            String state = (dialog.isShowing() ? "shows \"" : "closed \"") + shadowOf(dialog).getMessage() + "\""
                    + (cancel != null && cancel.isEnabled() ? ", Cancelar enabled" : ", Cancelar disabled");
            // Only changes are printed, so each dialog state appears once, however many turns it
            // lasts.
            if (!state.equals(dialogState))
                out.println("dialog " + state);
            dialogState = state;
        }
        // When two toasts arrive between reports, only the latest text is printed, and the count
        // jumps by two.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            // This restores the interrupt flag; the callers' loops keep going regardless.
            Thread.currentThread().interrupt();
        }
    }
}
