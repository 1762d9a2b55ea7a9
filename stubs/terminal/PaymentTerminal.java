/*
 * Stand-in for the card terminal's payment service, which runs on the terminal device that this
 * machine lacks. Own code, written from the client's callers (ValraLioService, ValraLioIntentsKt
 * and the callbacks in payment.terminal.callback): it takes their Messenger requests on its own
 * HandlerThread and answers through msg.replyTo with Messages whose obj is an Intent. What the
 * terminal would print goes to its output. presentCard() is a customer inserting a card.
 */
package terminal;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class PaymentTerminal {
    private static final String UPDATE_ACTION = "br.com.uol.pagseguro.PLUG_PAG_UPDATE_ACTION";
    private static final String POST_OPERATION_ACTION = "br.com.uol.pagseguro.PLUG_PAG_POST_OPERATION_ACTION";
    private static final String PRINTER_ACTION = "PP_ACTION_PRINTER";
    private static final int PAYMENT = 1;
    private static final int ABORT = 13;
    private static final int PRINT = 16;
    private static final int FAILED = -1;
    // The statuses shown once a card is in: inserted, PIN, PIN checked, processing, authorised,
    // remove the card, finished (StatusMessage's codes).
    private static final int[] CARD_STATUSES = {1, 16, 3, 5, 18, 7, 4};
    private static final long STATUS_MILLIS = 50;
    private static final int RECEIPT_STEP = 70;

    private final PrintStream out;
    private final Handler handler;
    private final Messenger messenger;
    private Messenger waitingReplyTo;
    private Intent waitingPayment;
    private int transactions;

    public PaymentTerminal(PrintStream out) {
        this.out = out;
        HandlerThread thread = new HandlerThread("payment-terminal");
        thread.start();
        handler = new Handler(thread.getLooper(), this::handle);
        messenger = new Messenger(handler);
    }

    public IBinder getBinder() {
        return messenger.getBinder();
    }

    public void presentCard() {
        handler.post(this::readCard);
    }

    private boolean handle(Message msg) {
        Intent request = (Intent) msg.obj;
        if (msg.what == PAYMENT)
            startPayment(msg.replyTo, request);
        else if (msg.what == PRINT)
            print(msg.replyTo, request);
        else if (msg.what == ABORT)
            abort(msg.replyTo);
        else
            out.println("terminal: unknown request " + msg.what);
        return true;
    }

    private void startPayment(Messenger replyTo, Intent request) {
        int amount = request.getIntExtra("PP_PAYMENT_AMOUNT", 0);
        out.println(String.format(Locale.ROOT, "terminal: payment type %d, %d cents, installment type %d, %d installment(s), reference %s",
                request.getIntExtra("PP_PAYMENT_TYPE", 0), amount,
                request.getIntExtra("PP_PAYMENT_INSTALLMENT_TYPE", 0),
                request.getIntExtra("PP_PAYMENT_INSTALLMENTS", 0),
                request.getStringExtra("PP_PAYMENT_USER_REFERENCE")));
        if (amount <= 0) {
            send(replyTo, failure("A01", "VALOR INVALIDO"));
            return;
        }
        waitingReplyTo = replyTo;
        waitingPayment = request;
        status(replyTo, 0);
    }

    private void readCard() {
        if (waitingPayment == null) {
            out.println("terminal: no payment waits for a card");
            return;
        }
        Messenger replyTo = waitingReplyTo;
        Intent request = waitingPayment;
        waitingReplyTo = null;
        waitingPayment = null;
        for (int code : CARD_STATUSES)
            status(replyTo, code);

        String transactionCode = String.format(Locale.ROOT, "%06d", ++transactions);
        int amount = request.getIntExtra("PP_PAYMENT_AMOUNT", 0);
        if (request.getBooleanExtra("PP_PRINT_RECEIPT", false)) {
            out.println(String.format(Locale.ROOT, "terminal: receipt: %s %d,%02d in %d installment(s), transaction %s",
                    request.getIntExtra("PP_PAYMENT_TYPE", 0) == 2 ? "DEBITO" : "CREDITO", amount / 100, amount % 100,
                    request.getIntExtra("PP_PAYMENT_INSTALLMENTS", 0), transactionCode));
            out.println(String.format(Locale.ROOT, "terminal: second copy dialog \"%s\", button colour %s",
                    request.getStringExtra("PP_PRINTER_DIALOG_TITLE_TEXT"),
                    request.getStringExtra("PP_PRINTER_DIALOG_BUTTON_COLOR")));
            send(replyTo, printed(RECEIPT_STEP));
        }
        Date now = new Date();
        send(replyTo, postOperation(0)
                .putExtra("PP_TRANSACTION_CODE", transactionCode)
                .putExtra("PP_TRANSACTION_ID", UUID.randomUUID().toString())
                .putExtra("PP_USER_REFERENCE", request.getStringExtra("PP_PAYMENT_USER_REFERENCE"))
                .putExtra("PP_AMOUNT", String.valueOf(amount))
                .putExtra("PP_DATE", new SimpleDateFormat("dd/MM/yyyy", Locale.ROOT).format(now))
                .putExtra("PP_TIME", new SimpleDateFormat("HH:mm:ss", Locale.ROOT).format(now)));
    }

    private void abort(Messenger replyTo) {
        if (waitingPayment == null) {
            out.println("terminal: nothing to abort");
            send(replyTo, postOperation(FAILED));
            return;
        }
        send(waitingReplyTo, failure("C13", "OPERACAO CANCELADA"));
        waitingReplyTo = null;
        waitingPayment = null;
        send(replyTo, postOperation(0));
    }

    private void print(Messenger replyTo, Intent request) {
        File file = new File(request.getStringExtra("PP_PATH"));
        int step = request.getIntExtra("PP_STEP", RECEIPT_STEP);
        byte[] bytes;
        try {
            bytes = Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            out.println("terminal: cannot print " + file + ": " + e);
            send(replyTo, update(PRINTER_ACTION).putExtra("PP_RESULT", FAILED)
                    .putExtra("PP_ERROR_CODE", "P01").putExtra("PP_ERROR_MESSAGE", "ARQUIVO NAO ENCONTRADO"));
            send(replyTo, failure("P01", "ARQUIVO NAO ENCONTRADO"));
            return;
        }
        out.println(String.format(Locale.ROOT, "terminal: printing %s (%d bytes), quality %d, step %d", file.getName(), bytes.length,
                request.getIntExtra("PP_QUALITY", 0), step));
        try {
            for (String line : StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes)).toString().split("\n"))
                out.println("terminal: | " + line);
        } catch (CharacterCodingException e) {
            out.println("terminal: (an image, not text)");
        }
        send(replyTo, printed(step));
        send(replyTo, postOperation(0).putExtra("PP_STEP", step));
    }

    private void status(Messenger replyTo, int code) {
        try {
            Thread.sleep(STATUS_MILLIS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        send(replyTo, update("PP_ACTION_UPDATE_MESSAGE").putExtra("PP_CODE", code));
    }

    private static Intent failure(String errorCode, String text) {
        return postOperation(FAILED).putExtra("PP_ERROR_CODE", errorCode).putExtra("PP_MESSAGE", errorCode + " - " + text);
    }

    private static Intent printed(int step) {
        return update(PRINTER_ACTION).putExtra("PP_RESULT", 0).putExtra("PP_STEP", step);
    }

    private static Intent update(String action) {
        return new Intent(UPDATE_ACTION).putExtra("PP_ACTION", action);
    }

    private static Intent postOperation(int result) {
        return new Intent(POST_OPERATION_ACTION).putExtra("PP_RESULT", result);
    }

    private void send(Messenger replyTo, Intent answer) {
        try {
            replyTo.send(Message.obtain(null, 0, answer));
        } catch (RemoteException e) {
            out.println("terminal: the client is gone: " + e);
        }
    }
}
