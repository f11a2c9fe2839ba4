package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

/** The stand-in server's answers that the pages and the payment plug-in rest on. */
public class StandInServerTest {
    private final StandInServer server;

    public StandInServerTest() throws IOException {
        server = StandInServer.start(0);
    }

    @After
    public void stop() {
        server.stop();
    }

    private Map<?, ?> post(String path, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return (Map<?, ?>) StandInServer.Json.parse(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    @Test
    public void signInIssuesAJwtWhosePayloadTheSdkReads() throws IOException {
        Map<?, ?> answer = post("/v1/signin", "provider=guest&guid=device-1");
        assertEquals(0L, answer.get("code"));
        String[] parts = ((String) answer.get("jwt")).split("\\.");
        assertEquals(3, parts.length);
        Map<?, ?> payload = (Map<?, ?>) StandInServer.Json.parse(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
        assertEquals("10001", payload.get("uid"));
        assertEquals("guest", payload.get("provider"));
        assertEquals("device-1", payload.get("identifier"));
        assertEquals(0L, payload.get("age"));
        assertEquals(1L, payload.get("guest"));
        assertEquals("d111f50a599b0a9fe3ef9e1c6b68ec88", payload.get("idmd5"));
    }

    @Test
    public void payNotifyAnswersZeroOnlyForAWellFormedReport() throws IOException {
        String report = "{\"appid\":\"1\",\"channel\":\"c\",\"platform_id\":\"3\",\"platform_name\":\"googleplay\","
                + "\"sub_order\":\"\",\"data\":{\"productId\":\"p\"}";
        String encodedWell = URLEncoder.encode(report + ",\"Signature\":\"s\"}", StandardCharsets.UTF_8);
        assertEquals(0L, post("/v1/notify/googleplayPayNotify", encodedWell).get("code"));
        assertEquals(0L, post("/v1/notify/googleplayPayNotify/queryOrder", encodedWell).get("code"));
        assertNotEquals(0L, post("/v1/notify/googleplayPayNotify", URLEncoder.encode(report + "}", StandardCharsets.UTF_8)).get("code"));
        assertNotEquals(0L, post("/v1/notify/googleplayPayNotify", "not json").get("code"));
    }
}
