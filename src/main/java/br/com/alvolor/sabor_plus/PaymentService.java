package br.com.alvolor.sabor_plus;

import app.valralio.client.c;
import app.valralio.client.f_2;
import app.valralio.client.i_2;
import app.valralio.client.j_2;
import app.valralio.client.l;
import app.valralio.client.m;
import f.a.a.a.a.a.o.a;

import i.b.d_2;

import java.util.Locale;

/**
 * Builds payment data for credit, installment credit and debit, and runs one transaction on the
 * given paymentClient.
 */
public class PaymentService {
    private c paymentClient = null;
    private String operatorName = null;

    public PaymentService(c paymentClient, String operatorName){
        this.operatorName = operatorName;
        this.paymentClient = paymentClient;
    }

    private i.b.c<PaymentResult> createTransactionObservable(final i_2 paymentData) {
        return i.b.c.c(emitter -> runTransaction(paymentData, emitter));
    }


    /**
     * The event listener, the result callback and the receipt layout are all set on paymentClient
     * before the payment request. The request's return value then decides the final emission.
     */
    private void runTransaction(final i_2 paymentData, d_2 emitter) throws InterruptedException {
        final PaymentResult paymentResult = new PaymentResult();

        configureTransaction(paymentClient, emitter, paymentResult);
        registerTransactionCallback(paymentClient, emitter, paymentResult);
        paymentClient.f(buildReceipt());

        m pagResult = paymentClient.b(paymentData);
        handleTransactionResult(emitter, pagResult, paymentResult);
    }

    /**
     * Each event overwrites the status and message of the shared result and sends it on. This is
     * how status 16 or 17 and the card prompts reach handlePrintResult.
     */
    private void configureTransaction(c paymentClient, d_2<PaymentResult> emitter, PaymentResult finalPaymentResult){
        paymentClient.e(eventData -> {
            finalPaymentResult.setStatus(eventData.c());
            finalPaymentResult.setMessage(eventData.b());
            emitter.d(finalPaymentResult);
        });
    }

    private void registerTransactionCallback(c paymentClient, d_2<PaymentResult> emitter, PaymentResult finalPaymentResult){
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

    /**
     * A non-zero c() ends the stream with an error. Zero sets the auth code and the receipt, which
     * lets handlePrintResult close the dialog. The stream is completed in both cases.
     */
    private void handleTransactionResult(d_2<PaymentResult> emitter, m pagResult, PaymentResult finalPaymentResult){
        if (pagResult.c() != 0) {
            emitter.c(new a(pagResult.b(), pagResult.a()));
        } else {
            finalPaymentResult.setAuthCode(pagResult.d());
            finalPaymentResult.setReceipt(pagResult.e());
            emitter.d(finalPaymentResult);
        }
        emitter.b();
    }

    // Payment data arguments: type (1 credit, 2 debit), amount in cents, installment type, installments, user reference, print receipt
    public i.b.c<PaymentResult> payCredit(final double value) {
        // The cast truncates toward zero, so 12.5 becomes 1250 and 12.345 becomes 1234. Products
        // above Integer.MAX_VALUE clamp to 2147483647.
        int total = (int) (value * 100);

        i_2 paymentData;
        paymentData = new i_2(1,
                total,
                1,
                1,
                "SAMPLEAPP",
                true);

        return createTransactionObservable(paymentData);
    }

    public i.b.c<PaymentResult> payCreditWithInstallments(final double value, int parcela) {
        int total = (int) (value * 100);

        i_2 paymentData;
        // Installment type 2 carries parcela installments. Single credit and debit use type 1 with
        // one installment.
        paymentData = new i_2(1,
                total,
                2,
                parcela,
                "SAMPLEAPP",
                true);

        return createTransactionObservable(paymentData);
    }

    public i.b.c<PaymentResult> payDebit(final double value) {
        int total = (int) (value * 100);

        i_2 paymentData;
        paymentData = new i_2(2,
                total,
                1,
                1,
                "SAMPLEAPP",
                true);

        return createTransactionObservable(paymentData);
    }

    /**
     * The layout carries the fixed text "2ª VIA" and the operatorName given to the constructor.
     */
    public f_2 buildReceipt(){
        f_2 customPrinterLayout = new f_2();
        customPrinterLayout.j("2ª VIA");
        customPrinterLayout.i(operatorName);
        return customPrinterLayout;
    }
}
