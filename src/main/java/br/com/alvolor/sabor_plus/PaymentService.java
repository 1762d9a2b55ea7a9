package br.com.alvolor.sabor_plus;

import app.valralio.client.ValraLioService;
import app.valralio.client.ValraLioCustomPrinterLayout;
import app.valralio.client.ValraLioPaymentData;
import app.valralio.client.OperationResult;
import app.valralio.client.PrinterListener;
import app.valralio.client.ValraLioException;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.util.Locale;

/**
 * Builds payment data for credit, installment credit and debit, and runs one transaction on the
 * given paymentClient.
 */
public class PaymentService {
    private ValraLioService paymentClient = null;
    private String buttonColor = null;

    public PaymentService(ValraLioService paymentClient, String buttonColor){
        this.buttonColor = buttonColor;
        this.paymentClient = paymentClient;
    }

    private Observable<PaymentResult> createTransactionObservable(final ValraLioPaymentData paymentData) {
        return Observable.create(emitter -> runTransaction(paymentData, emitter));
    }


    /**
     * The event listener, the result callback and the receipt layout are all set on paymentClient
     * before the payment request. The request's return value then decides the final emission.
     */
    private void runTransaction(final ValraLioPaymentData paymentData, ObservableEmitter emitter) throws InterruptedException {
        final PaymentResult paymentResult = new PaymentResult();

        configureTransaction(paymentClient, emitter, paymentResult);
        registerTransactionCallback(paymentClient, emitter, paymentResult);
        paymentClient.setCustomPrinterLayout(buildReceipt());

        app.valralio.client.PaymentResult pagResult = paymentClient.payment(paymentData);
        handleTransactionResult(emitter, pagResult, paymentResult);
    }

    /**
     * Each event overwrites the status and message of the shared result and sends it on. This is
     * how status 16 or 17 and the card prompts reach handlePaymentResult.
     */
    private void configureTransaction(ValraLioService paymentClient, ObservableEmitter<PaymentResult> emitter, PaymentResult finalPaymentResult){
        paymentClient.setPaymentListener(eventData -> {
            finalPaymentResult.setStatus(eventData.getCode());
            finalPaymentResult.setMessage(eventData.getMessage());
            emitter.onNext(finalPaymentResult);
        });
    }

    private void registerTransactionCallback(ValraLioService paymentClient, ObservableEmitter<PaymentResult> emitter, PaymentResult finalPaymentResult){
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
                finalPaymentResult.setMessage(String.format("Error %s %s", operationResult.getErrorCode(), operationResult.getMessage()));
                finalPaymentResult.setDebugInfo(operationResult.getErrorCode());
                emitter.onNext(finalPaymentResult);
            }
        });
    }

    /**
     * A non-zero getResult() ends the stream with an error. Zero sets the auth code and the receipt, which
     * lets handlePaymentResult close the dialog. The stream is completed in both cases.
     */
    private void handleTransactionResult(ObservableEmitter<PaymentResult> emitter, app.valralio.client.PaymentResult pagResult, PaymentResult finalPaymentResult){
        if (pagResult.getResult() != 0) {
            emitter.onError(new ValraLioException(pagResult.getMessage(), pagResult.getErrorCode()));
        } else {
            finalPaymentResult.setAuthCode(pagResult.getTransactionId());
            finalPaymentResult.setReceipt(pagResult.getUserReference());
            emitter.onNext(finalPaymentResult);
        }
        emitter.onComplete();
    }

    // Payment data arguments: type (1 credit, 2 debit), amount in cents, installment type, installments, user reference, print receipt
    public Observable<PaymentResult> payCredit(final double value) {
        // Rounded to the nearest cent, half to even, so 12.5 becomes 1250, 1.15 (114.999... as a
        // product) becomes 115 and 12.345 becomes 1234. Products above Integer.MAX_VALUE clamp to
        // 2147483647.
        int total = (int) Math.rint(value * 100);

        ValraLioPaymentData paymentData = new ValraLioPaymentData(1,
                total,
                1,
                1,
                "SAMPLEAPP",
                true);

        return createTransactionObservable(paymentData);
    }

    public Observable<PaymentResult> payCreditWithInstallments(final double value, int parcela) {
        int total = (int) Math.rint(value * 100);

        // Installment type 2 carries parcela installments. Single credit and debit use type 1 with
        // one installment.
        ValraLioPaymentData paymentData = new ValraLioPaymentData(1,
                total,
                2,
                parcela,
                "SAMPLEAPP",
                true);

        return createTransactionObservable(paymentData);
    }

    public Observable<PaymentResult> payDebit(final double value) {
        int total = (int) Math.rint(value * 100);

        ValraLioPaymentData paymentData = new ValraLioPaymentData(2,
                total,
                1,
                1,
                "SAMPLEAPP",
                true);

        return createTransactionObservable(paymentData);
    }

    /**
     * The layout carries the fixed text "2ª VIA" and the buttonColor given to the constructor.
     */
    public ValraLioCustomPrinterLayout buildReceipt(){
        ValraLioCustomPrinterLayout customPrinterLayout = new ValraLioCustomPrinterLayout();
        customPrinterLayout.setTitleText("2ª VIA");
        customPrinterLayout.setButtonColor(buttonColor);
        return customPrinterLayout;
    }
}
