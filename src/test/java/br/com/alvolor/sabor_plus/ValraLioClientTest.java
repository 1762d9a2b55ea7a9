/*
 * Calls the client library directly rather than through the channel. Host is still built so the
 * PaymentTerminal answers the service binding, but its transcript goes to a stream that is never
 * read. Blocking calls go through offMain so the main looper keeps turning while they wait.
 */
package br.com.alvolor.sabor_plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import app.valralio.client.OperationResult;
import app.valralio.client.PrinterListener;
import app.valralio.client.StatusMessage;
import app.valralio.client.ValraLioAppIdentification;
import app.valralio.client.ValraLioPrinterData;
import app.valralio.client.ValraLioService;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The client library's error paths and rules. */
@RunWith(RobolectricTestRunner.class)
public class ValraLioClientTest {
    private Host host;
    private ValraLioService service;

    @Before
    public void boot() {
        host = new Host(new PrintStream(new ByteArrayOutputStream()));
        service = new ValraLioService(host.activity.getApplicationContext(), new ValraLioAppIdentification("test", "1.0"));
    }

    @Test
    public void printingAMissingFileFailsThroughOnError() throws Exception {
        List<String> calls = new ArrayList<>();
        service.setPrinterListener(new PrinterListener() {
            @Override
            public void onSuccess(OperationResult result) {
                calls.add("onSuccess");
            }

            @Override
            public void onError(OperationResult result) {
                calls.add("onError " + result.getErrorCode());
            }
        });
        // For a missing path the terminal sends a failed printer update with P01 and then a failed
        // post-operation reply.
        OperationResult result = host.offMain(() -> service.print(new ValraLioPrinterData("/no/such/ticket.txt", 4, 120)));
        assertNotEquals(0, result.getResult());
        // Comparing the whole list also proves that onSuccess never ran and that onError ran only
        // once.
        assertEquals(List.of("onError P01"), calls);
    }

    @Test
    public void abortWithNothingToCancelFails() throws Exception {
        // With no payment waiting, the terminal answers abort with -1; the test only requires a
        // result other than 0.
        assertNotEquals(0, host.offMain(service::abort).getResult());
    }

    @Test
    public void statusMessageFallsBackOnUnknownCodesAndCarriesItsOwnText() {
        // 42 is not a known status code, so the message falls back to "PROCESSANDO".
        assertEquals("PROCESSANDO", new StatusMessage(42).getMessage());
        StatusMessage own = new StatusMessage("APROXIME O CARTÃO");
        // A status built from text gets code -2.
        assertEquals(-2, own.getCode());
        assertEquals("APROXIME O CARTÃO", own.getMessage());
        // Empty text gives a null message, not an empty one.
        assertNull(new StatusMessage("").getMessage());
    }

    @Test
    public void printerDataRaisesAStepBelowSeventy() {
        // A step below 70 is raised to 70, while 120 is kept as given.
        assertEquals(70, new ValraLioPrinterData("ticket.txt", 4, 40).getStep());
        assertEquals(120, new ValraLioPrinterData("ticket.txt", 4, 120).getStep());
    }
}
