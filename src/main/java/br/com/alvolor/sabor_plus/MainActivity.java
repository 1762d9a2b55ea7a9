/*
 * Bridges Flutter method-channel calls to the card terminal. Payments run through PaymentService,
 * file prints and aborts go straight to the payment client, and each call is answered on its
 * MethodChannel.Result. Work runs on RxJava's io scheduler while events come back on the main
 * thread. There they drive one progress dialog, which configureFlutterEngine creates before it
 * registers the channel. paymentClient and color are replaced on every call, so the cancel button
 * aborts through the latest call's client. Answers are 1 for success, 0 for failure, 99 for a
 * payment error mentioning "C13", or the storage path string.
 */
package br.com.alvolor.sabor_plus;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.Toast;

import app.valralio.client.ValraLioService;
import app.valralio.client.ValraLioAppIdentification;
import app.valralio.client.OperationResult;
import app.valralio.client.ValraLioPrinterData;
import app.valralio.client.PrinterListener;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;

import java.util.Locale;

/**
 * Hosts the Flutter engine and connects the method channel "br.com.alvolor.sabor_plus/pag_seguro"
 * to the payment and print flows below.
 */
public class MainActivity extends FlutterActivity {
    private Toast toast = null;
    /**
     * The single dialog shared by every flow: payment and print callbacks change its message and
     * close it, and initProgressDialog makes it non-cancelable so the back key cannot dismiss it.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Rebuilt at the start of every channel call; runPrint keeps its own copy, while abortPrint
     * reads whatever this field holds when the cancel button is pressed.
     */
    private ValraLioService paymentClient = null;
    private String color = null;

    /**
     * Called only when the print stream completes without an error, so printFile's channel call is
     * answered once, with 1; an error goes to onPrintItemError instead.
     */
    private void onPrintFinished(final MethodChannel.Result result) {
        showDialog(1);
        result.success(1);
    }

    private void onPrintItemResult(PaymentResult res) {
        showDialog(1);
    }
    /**
     * Answers 0 for a failed single print; unlike onPrintFilesError it leaves the progress dialog
     * as it is.
     */
    private void onPrintItemError(final MethodChannel.Result result, Throwable err) {
        showDialog(1);
        result.success(0);
    }
    private void onPrintItemStarted(Disposable res){
        showDialog(1);
    }
    private void onPrintStarted(Disposable res){
        showDialog(1);
    }
    private void onPrintFilesResult(PaymentResult res) {
        showDialog(1);
    }
    /**
     * Closes the dialog printFiles opened and answers 0, whatever the ticket's position in the
     * batch.
     */
    private void onPrintFilesError(final MethodChannel.Result result, Throwable err) {
        showDialog(1);
        progressDialog.cancel();
        result.success(0);
    }
    /**
     * Answers 1 whether or not the dialog is closed; only the comparison decides whether the
     * batch's dialog stays up.
     */
    private void onPrintProgress(final MethodChannel.Result result, int total, int complete){
        if(total >= complete)
            progressDialog.cancel();
        result.success(1);
    }
    /**
     * Every channel call reads "color" and builds a new paymentClient. "color" later becomes
     * PaymentService's buttonColor, the button colour of the receipt's printer dialog.
     */
    private void onMethodCall(MethodCall call, final MethodChannel.Result result){
        color = call.argument("color");
        // Each call gets a fresh client, so listeners that a running payment or print set on an
        // earlier client stay with that client.
        paymentClient = new ValraLioService(getApplicationContext(), new ValraLioAppIdentification("sample_app", "1.0"));
        switch (call.method){
            case "getStoragePath":
                // Answered at once, without touching the dialog or the client built above.
                String path = Environment.getExternalStorageDirectory().getAbsolutePath();
                result.success(path);
                break;
            case "doCreditPayment":{
                // A missing "value" argument gives null, and unboxing it into doCreditPayment's
                // double parameter throws NullPointerException before the dialog is shown.
                Double total = call.argument("value");
                doCreditPayment(result, total);
                break;
            }
            case "doCreditPaymentWithInstallments":{
                Double total = call.argument("value");
                // Same unboxing rule: a null "parcela" fails when passed as the int parameter.
                Integer parcela = call.argument("parcela");
                doCreditPaymentWithInstallments(result, total, parcela);
                break;
            }
            case "doDebitPayment":{
                Double total = call.argument("value");
                doDebitPayment(result, total);
                break;
            }
            case "printFile":{
                String filePath = call.argument("file");
                printFile(result, filePath);
                break;
            }
            case "printFiles":{
                String filePath = call.argument("file");
                String messageInfo = call.argument("messageInfo");
                // Both counts are unboxed to int, so each must be present; printFiles compares
                // them to decide whether this ticket closes the dialog.
                Integer countFicha = call.argument("countFicha");
                Integer countFichaTotal = call.argument("countFichaTotal");
                printFiles(result, filePath, messageInfo, countFicha, countFichaTotal);
                break;
            }
            default:
                // Unknown methods also close the dialog, which has no effect if it is not showing,
                // then report notImplemented.
                progressDialog.cancel();
                result.notImplemented();
        }
    }

    /**
     * Runs only after handleTransactionResult sends onComplete with no earlier onError, that is
     * for a zero result code.
     */
    private void onCreditPaymentDone(final MethodChannel.Result result) {
        progressDialog.cancel();
        result.success(1);
    }

    /**
     * Every payment event, print callback and the final result pass through handlePaymentResult,
     * which updates or closes the dialog.
     */
    private void onCreditPaymentResult(PaymentResult res) {
        handlePaymentResult(res);
    }

    private void onCreditPaymentError(final MethodChannel.Result result, Throwable err) {
        progressDialog.cancel();
        Toast.makeText(getApplicationContext(), err.getMessage(), Toast.LENGTH_LONG).show();
        // String.valueOf turns a null message into "null", so the check cannot throw; a message
        // such as "C13 ..." answers 99, any other error 0.
        result.success(String.valueOf(err.getMessage()).contains("C13") ? 99 : 0);
    }

    private void onInstallmentPaymentDone(final MethodChannel.Result result) {
        progressDialog.cancel();
        result.success(1);
    }

    private void onInstallmentPaymentResult(PaymentResult res) {
        handlePaymentResult(res);
    }

    /**
     * Same mapping as onCreditPaymentError: 99 when the message contains "C13", otherwise 0.
     */
    private void onInstallmentPaymentError(final MethodChannel.Result result, Throwable err) {
        progressDialog.cancel();
        Toast.makeText(getApplicationContext(), err.getMessage(), Toast.LENGTH_LONG).show();
        result.success(String.valueOf(err.getMessage()).contains("C13") ? 99 : 0);
    }

    private void onDebitPaymentDone(final MethodChannel.Result result) {
        progressDialog.cancel();
        result.success(1);
    }

    private void onDebitPaymentResult(PaymentResult res) {
        handlePaymentResult(res);
    }

    private void onDebitPaymentError(final MethodChannel.Result result, Throwable err) {
        progressDialog.cancel();
        Toast.makeText(getApplicationContext(), err.getMessage(), Toast.LENGTH_LONG).show();
        result.success(String.valueOf(err.getMessage()).contains("C13") ? 99 : 0);
    }

    private void doCreditPayment(final MethodChannel.Result result, double total) {
        // Shown before subscribing so payment events arriving on the main thread find it visible;
        // the done, error or handlePaymentResult paths close it.
        progressDialog.show();
        PaymentService paymentService = new PaymentService(paymentClient, color);
        // runTransaction blocks on paymentClient.payment, so it runs on the io scheduler;
        // observeOn moves every event and the final answer back to the main thread, where the
        // dialog may be touched.
        paymentService.payCredit(total)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(() -> onCreditPaymentDone(result))
                .subscribe(this::onCreditPaymentResult,
                        err -> onCreditPaymentError(result, err));
    }

    private void doCreditPaymentWithInstallments(final MethodChannel.Result result, double total, int parcela) {
        progressDialog.show();
        PaymentService paymentService = new PaymentService(paymentClient, color);
        paymentService.payCreditWithInstallments(total, parcela)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(() -> onInstallmentPaymentDone(result))
                .subscribe(this::onInstallmentPaymentResult,
                        err -> onInstallmentPaymentError(result, err));
    }

    private void doDebitPayment(final MethodChannel.Result result, double total) {
        progressDialog.show();
        PaymentService paymentService = new PaymentService(paymentClient, color);
        paymentService.payDebit(total)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(() -> onDebitPaymentDone(result))
                .subscribe(this::onDebitPaymentResult,
                        err -> onDebitPaymentError(result, err));
    }

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        // The toast and dialog must exist before the handler is set, because every channel path
        // but getStoragePath, the default branch included, calls show or cancel on progressDialog.
        super.configureFlutterEngine(flutterEngine);
        initToast();
        initProgressDialog();
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "br.com.alvolor.sabor_plus/pag_seguro")
                .setMethodCallHandler(this::onMethodCall);
    }

    /**
     * Cold stream: nothing prints until subscribed, and each subscription starts one print with
     * the client current at that moment.
     */
    public Observable<PaymentResult> createPrintObservable(final String filePath) {
        return Observable.create(emitter ->  runPrint(filePath, emitter));
    }
    public Observable<Object> createAbortObservable() {
        return Observable.create(emitter ->  abortPrint(emitter));
    }

    private void initProgressDialog() {
        // Not cancelable, so it closes only from code or a click on its neutral button.
        this.progressDialog = new ProgressDialog(this, AlertDialog.THEME_TRADITIONAL);
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.progressDialog.setCancelable(false);

        setupCancelButton();
    }

    private void initToast() {
        this.toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_LONG);
        this.toast.setDuration(10000);
    }

    /**
     * The callback is registered on the same paymentClient as the print request, read once, so its
     * listener is already in place even when another call replaces the field. A non-zero code from
     * the request is passed to setResultCode and ends the stream with an error, as in abortPrint.
     */
    private void runPrint(final String filePath, ObservableEmitter emitter) throws InterruptedException {
        final PaymentResult paymentResult = new PaymentResult();
        final ValraLioService paymentClient = this.paymentClient;
        registerPrintCallback(paymentClient, emitter, paymentResult);
        ValraLioPrinterData printerData = new ValraLioPrinterData(filePath, 4, 120);
        OperationResult printResult = paymentClient.print(printerData);
        if(printResult.getResult() != 0) {
            paymentResult.setResultCode(printResult.getResult());
            emitter.onError(new Exception("Error on print"));
        }

        // After onError the emitter is already terminated and ignores this call, so subscribers
        // see either an error or a completion, never both.
        emitter.onComplete();
    }

    private void abortPrint(ObservableEmitter emitter) throws InterruptedException {
        // Uses the field, the client from the most recent channel call; a zero result emits a
        // placeholder item, anything else an error.
        if(paymentClient.abort().getResult() == 0)
            emitter.onNext(new Object());
        else
            emitter.onError(new Exception("Error on abort"));

        emitter.onComplete();
    }

    /**
     * Both listener methods write into the same PaymentResult and pass that instance on. The
     * success text contains "Print", which handlePaymentResult looks for.
     */
    private void registerPrintCallback(ValraLioService paymentClient, ObservableEmitter<PaymentResult> emitter, PaymentResult finalPaymentResult){
        paymentClient.setPrinterListener(new PrinterListener() {
            @Override
            public void onSuccess(OperationResult operationResult) {
                finalPaymentResult.setResultCode(operationResult.getResult());
                finalPaymentResult.setMessage(String.format(Locale.getDefault(), "Print OK: Steps [%d]", operationResult.getStep()));
                finalPaymentResult.setDebugInfo(operationResult.getErrorCode());
                emitter.onNext(finalPaymentResult);
            }

            @Override
            public void onError(OperationResult operationResult) {
                finalPaymentResult.setResultCode(operationResult.getResult());
                // The error text is "Error " plus code and message, so it closes the dialog in
                // handlePaymentResult only if one of those contains "print"; otherwise it becomes
                // the dialog message.
                finalPaymentResult.setMessage(String.format("Error %s %s", operationResult.getErrorCode(), operationResult.getMessage()));
                finalPaymentResult.setDebugInfo(operationResult.getErrorCode());
                emitter.onNext(finalPaymentResult);
            }
        });
    }

    private void printFile(final MethodChannel.Result result, final String filePath){
        // Unlike printFiles this neither shows the dialog nor sets its message; subscribeOn still
        // puts the print on the io scheduler though written after observeOn.
        createPrintObservable(filePath)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(this::onPrintItemStarted)
                .doOnComplete(() -> onPrintFinished(result))
                .subscribe(this::onPrintItemResult, err -> onPrintItemError(result, err));
    }

    /**
     * Only the ticket whose countFicha is not below countFichaTotal, or one whose print fails,
     * closes the dialog. onPrintProgress receives countFicha as total, so 3 of 3 closes it and 2 of
     * 3 leaves it open. Each ticket answers 1 once printed, or 0 when its print fails.
     */
    private void printFiles(final MethodChannel.Result result, final String filePath, String messageInfo, int countFicha, int countFichaTotal){
        createPrintObservable(filePath)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(this::onPrintStarted)
                .doOnComplete(() -> onPrintProgress(result, countFicha, countFichaTotal))
                .subscribe(this::onPrintFilesResult, err -> onPrintFilesError(result, err));


        // Results are posted to the main thread, which is running this handler, so this show and
        // message happen before onPrintProgress or onPrintFilesError can close the dialog.
        progressDialog.show();
        progressDialog.setMessage(messageInfo);
    }

    private void setupCancelButton(){
        progressDialog.setMessage("PROCESSANDO");
        // The neutral button aborts through abortPrint on the io scheduler; a successful abort is
        // ignored here and a failure is shown as a toast with its message.
        progressDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Cancelar", new DialogInterface.OnClickListener() {

            private void showError(Throwable err){
                Toast.makeText(getApplicationContext(), err.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                createAbortObservable()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(res -> {})
                        .doOnDispose(() -> {})
                        .subscribe(res -> {}, this::showError);
            }
        });
        // Runs on every show, so each new payment or print starts with the button reset to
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
     * Closing and message updates are independent: a result that closes the dialog still goes
     * through the branches below. For example "Print OK: Steps [2]" closes it and then becomes its
     * text, while a message containing "cartão" in any case enables the cancel button and keeps
     * the previous text.
     */
    private void handlePaymentResult(PaymentResult res) {
        // Auth code and receipt are both set only by a successful handleTransactionResult, so a
        // finished payment closes the dialog even without a print message.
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
