/*
 * Mutable holder that the payment and print listeners fill in and pass down the stream;
 * MainActivity reads status and message to update its progress dialog, and auth code plus receipt
 * to tell that a payment finished.
 */
package br.com.alvolor.sabor_plus;

public class PaymentResult {
    int status;
    String message;
    String authCode;
    String receipt;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getAuthCode() {
        return authCode;
    }

    public String getReceipt() {
        return receipt;
    }

    public void setDebugInfo(String debugInfo) {
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setResultCode(int resultCode) {
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public void setReceipt(String receipt) {
        this.receipt = receipt;
    }
}
