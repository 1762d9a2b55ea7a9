package br.com.alvolor.sabor_plus;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.Toast;

import app.valralio.client.c;
import app.valralio.client.j_2;
import app.valralio.client.k;
import app.valralio.client.l;

import i.a.c.a.i_2;
import i.b.d_2;
import i.b.j.b;
import i.b.o.a;

import io.flutter.embedding.android.e_2;

import java.util.Locale;

/**
 * Hosts the Flutter engine and connects the method channel "br.com.alvolor.sabor_plus/pag_seguro"
 * to the payment and print flows below.
 */
public class MainActivity extends e_2 {
    private Toast toast = null;
    private ProgressDialog progressDialog = null;
    private c paymentClient = null;
    private String color = null;

    private void onPrintFinished() {
        showDialog(1);
    }

    private void onPrintItemResult(PaymentResult res) {
        showDialog(1);
    }
    private void onPrintItemError(Throwable err) {
        showDialog(1);
    }
    private void onPrintItemStarted(b res){
        showDialog(1);
    }
    private void onPrintStarted(b res){
        showDialog(1);
    }
    private void onPrintFilesResult(PaymentResult res) {
        showDialog(1);
    }
    private void onPrintFilesError(Throwable err) {
        showDialog(1);
    }
    private void onPrintProgress(int total, int complete){
        if(total >= complete)
            progressDialog.cancel();
    }
    /**
     * Every channel call reads "color" and builds a new paymentClient. "color" later becomes
     * PaymentService's operator name, which is printed on the receipt.
     */
    private void onMethodCall(i_2 call, final i.a.c.a.j_2.d_2 result){
        color = call.a("color");
        paymentClient = new c(getApplicationContext(), new f.a.a.a.a.a.e_2("sample_app", "1.0"));
        switch (call.a){
            case "getStoragePath":
                String path = Environment.getExternalStorageDirectory().getAbsolutePath();
                result.b(path);
                break;
            case "doCreditPayment":{
                // value is a Double and is unboxed when passed to the double parameter, so a
                // missing argument throws NullPointerException here.
                Double total = call.a("value");
                doCreditPayment(result, total);
                break;
            }
            case "doCreditPaymentWithInstallments":{
                Double total = call.a("value");
                // parcela is unboxed to int in the same way.
                Integer parcela = call.a("parcela");
                doCreditPaymentWithInstallments(result, total, parcela);
                break;
            }
            case "doDebitPayment":{
                Double total = call.a("value");
                doDebitPayment(result, total);
                break;
            }
            case "printFile":{
                String filePath = call.a("file");
                printFile(result, filePath);
                break;
            }
            case "printFiles":{
                String filePath = call.a("file");
                String messageInfo = call.a("messageInfo");
                Integer countFicha = call.a("countFicha");
                Integer countFichaTotal = call.a("countFichaTotal");
                printFiles(result, filePath, messageInfo, countFicha, countFichaTotal);
                break;
            }
            // Unknown method names still close the progress dialog.
            default:
                progressDialog.cancel();
                result.c();
        }
    }

    private void onCreditPaymentDone(final i.a.c.a.j_2.d_2 result) {
        progressDialog.cancel();
        result.b(1);
    }

    private void onCreditPaymentResult(PaymentResult res) {
        handlePrintResult(res);
    }

    private void onCreditPaymentError(final i.a.c.a.j_2.d_2 result, Throwable err) {
        progressDialog.cancel();
        Toast.makeText(getApplicationContext(), err.getMessage(), Toast.LENGTH_LONG).show();
        // The answer to the channel is 99 when the error message contains "C13" and 0 for any
        // other error. The Done handlers answer 1.
        result.b(err.getMessage().contains("C13") ? 99 : 0);
    }

    private void onInstallmentPaymentDone(final i.a.c.a.j_2.d_2 result) {
        progressDialog.cancel();
        result.b(1);
    }

    private void onInstallmentPaymentResult(PaymentResult res) {
        handlePrintResult(res);
    }

    private void onInstallmentPaymentError(final i.a.c.a.j_2.d_2 result, Throwable err) {
        progressDialog.cancel();
        Toast.makeText(getApplicationContext(), err.getMessage(), Toast.LENGTH_LONG).show();
        result.b(err.getMessage().contains("C13") ? 99 : 0);
    }

    private void onDebitPaymentDone(final i.a.c.a.j_2.d_2 result) {
        progressDialog.cancel();
        result.b(1);
    }

    private void onDebitPaymentResult(PaymentResult res) {
        handlePrintResult(res);
    }

    private void onDebitPaymentError(final i.a.c.a.j_2.d_2 result, Throwable err) {
        progressDialog.cancel();
        Toast.makeText(getApplicationContext(), err.getMessage(), Toast.LENGTH_LONG).show();
        result.b(err.getMessage().contains("C13") ? 99 : 0);
    }

    /**
     * The dialog is shown before the transaction starts and is closed only by the Done or Error
     * handler. A new PaymentService picks up the current color.
     */
    private void doCreditPayment(final i.a.c.a.j_2.d_2 result, double total) {
        progressDialog.show();
        PaymentService paymentService = new PaymentService(paymentClient, color);
        paymentService.payCredit(total)
                .n(a.a())
                .i(i.b.i.b.a.a())
                .d(() -> onCreditPaymentDone(result))
                .k(this::onCreditPaymentResult,
                        err -> onCreditPaymentError(result, err));
    }

    private void doCreditPaymentWithInstallments(final i.a.c.a.j_2.d_2 result, double total, int parcela) {
        progressDialog.show();
        PaymentService paymentService = new PaymentService(paymentClient, color);
        paymentService.payCreditWithInstallments(total, parcela)
                .n(a.a())
                .i(i.b.i.b.a.a())
                .d(() -> onInstallmentPaymentDone(result))
                .k(this::onInstallmentPaymentResult,
                        err -> onInstallmentPaymentError(result, err));
    }

    private void doDebitPayment(final i.a.c.a.j_2.d_2 result, double total) {
        progressDialog.show();
        PaymentService paymentService = new PaymentService(paymentClient, color);
        paymentService.payDebit(total)
                .n(a.a())
                .i(i.b.i.b.a.a())
                .d(() -> onDebitPaymentDone(result))
                .k(this::onDebitPaymentResult,
                        err -> onDebitPaymentError(result, err));
    }

    /**
     * The toast and the progress dialog are created before the channel handler is registered,
     * because every handler, including the default branch, uses progressDialog.
     */
    @Override
    public void C(io.flutter.embedding.engine.b flutterEngine) {
        super.C(flutterEngine);
        initToast();
        initProgressDialog();
        new i.a.c.a.j_2(flutterEngine.h().j(), "br.com.alvolor.sabor_plus/pag_seguro")
                .e(this::onMethodCall);
    }

    public i.b.c<PaymentResult> createPrintObservable(final String filePath) {
        return i.b.c.c(emitter ->  runPrint(filePath, emitter));
    }
    public i.b.c<Object> createAbortObservable() {
        return i.b.c.c(emitter ->  abortPrint(emitter));
    }

    private void initProgressDialog() {
        this.progressDialog = new ProgressDialog(this, 1);
        this.progressDialog.setProgressStyle(0);
        // The dialog cannot be dismissed by back or by an outside touch. It closes only through
        // the cancel() calls.
        this.progressDialog.setCancelable(false);

        setupCancelButton();
    }

    private void initToast() {
        this.toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_LONG);
        this.toast.setDuration(10000);
    }

    /**
     * The callback is registered on paymentClient before the print request, so its listener is
     * already in place. A non-zero code from the request is passed to setResultCode.
     */
    private void runPrint(final String filePath, d_2 emitter) throws InterruptedException {
        final PaymentResult paymentResult = new PaymentResult();
        registerPrintCallback(paymentClient, emitter, paymentResult);
        k printerData = new k(filePath, 4, 120);
        j_2 printResult = paymentClient.d(printerData);
        if(printResult.c() != 0)
            paymentResult.setResultCode(printResult.c());

        emitter.b();
    }

    /**
     * A zero result counts as a successful abort and sends a plain Object. Any other result sends
     * an Exception.
     */
    private void abortPrint(d_2 emitter) throws InterruptedException {
        if(paymentClient.a().a() == 0)
            emitter.d(new Object());
        else
            emitter.c(new Exception("Error on abort"));

        emitter.b();
    }

    /**
     * Both listener methods write into the same PaymentResult and pass that instance on. The
     * success text contains "Print", which handlePrintResult looks for.
     */
    private void registerPrintCallback(c paymentClient, d_2<PaymentResult> emitter, PaymentResult finalPaymentResult){
        paymentClient.g(new l() {
            @Override
            public void a(j_2 operationResult) {
                finalPaymentResult.setResultCode(operationResult.c());
                finalPaymentResult.setMessage(String.format(Locale.getDefault(), "Print OK: Steps [%d]", operationResult.d()));
                finalPaymentResult.setDebugInfo(operationResult.a());
                emitter.d(finalPaymentResult);
            }

            @Override
            public void b(j_2 operationResult) {
                finalPaymentResult.setResultCode(operationResult.c());
                finalPaymentResult.setMessage(String.format("Error %s %s", operationResult.a(), operationResult.b()));
                finalPaymentResult.setDebugInfo(operationResult.a());
                emitter.d(finalPaymentResult);
            }
        });
    }

    private void printFile(final i.a.c.a.j_2.d_2 result, final String filePath){
        createPrintObservable(filePath)
                .i(i.b.i.b.a.a())
                .n(a.a())
                .h(this::onPrintItemStarted)
                .d(this::onPrintFinished)
                .k(this::onPrintItemResult, this::onPrintItemError);
    }

    /**
     * Only the ticket whose countFicha is not below countFichaTotal closes the dialog.
     * onPrintProgress receives countFicha as total, so 3 of 3 closes it and 2 of 3 leaves it open.
     */
    private void printFiles(final i.a.c.a.j_2.d_2 result, final String filePath, String messageInfo, int countFicha, int countFichaTotal){
        createPrintObservable(filePath)
                .i(i.b.i.b.a.a())
                .n(a.a())
                .h(this::onPrintStarted)
                .d(() -> onPrintProgress(countFicha, countFichaTotal))
                .k(this::onPrintFilesResult, this::onPrintFilesError);


        // The dialog is shown, and its message set, after the print subscription is made. The
        // message comes from the caller's messageInfo.
        progressDialog.show();
        progressDialog.setMessage(messageInfo);
    }

    private void setupCancelButton(){
        // "PROCESSANDO" is the default text until a payment event or messageInfo replaces it.
        progressDialog.setMessage("PROCESSANDO");
        progressDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Cancelar", new DialogInterface.OnClickListener() {

            private void showError(Throwable err){
                Toast.makeText(getApplicationContext(), err.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // This requests an abort. Its result is ignored, and any error is shown as a
                // toast.
                createAbortObservable()
                        .n(a.a())
                        .i(i.b.i.b.a.a())
                        .h(res -> {})
                        .e(() -> {})
                        .k(res -> {}, this::showError);
            }
        });
        // The listener runs on every show, so each new operation starts with the cancel button
        // disabled.
        progressDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                // The cancel button stays disabled until the terminal asks for the card
                progressDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setEnabled(false);
            }
        });
    }

    /**
     * This runs for every emission of a payment observable, not only the last one. The dialog
     * closes on a message containing "print", such as "Print OK: Steps [n]", or when both the auth
     * code and the receipt are set. Messages containing "cartão" enable the cancel button that is
     * disabled on show.
     */
    private void handlePrintResult(PaymentResult res) {
        if(res.getMessage().toLowerCase().contains("print") || (res.getAuthCode() != null && res.getReceipt() != null))
            progressDialog.cancel();

        // Status 16 and 17: the terminal waits for the card PIN
        if(res.getStatus() == 16 || res.getStatus() == 17)
            progressDialog.setMessage("INFORMA A SENHA");
        else if(res.getMessage().toLowerCase().contains("cartão"))
            progressDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setEnabled(true);
        else
            progressDialog.setMessage(res.getMessage().trim());
    }
}
