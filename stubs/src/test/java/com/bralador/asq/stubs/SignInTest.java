/*
 * Test of the stand-in for the remote REST server (not part of the product).
 */
package com.bralador.asq.stubs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.bralador.asq.crypto.impl.BCStringEncryptor;
import com.bralador.asq.rest.AuthResponse;
import com.bralador.asq.rest.crypto.EncryptedData;
import com.bralador.asq.rest.params.ActivateUser;

import java.io.FileInputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Activation through the client's real PGP encryption: a wrong code or password is refused. */
class SignInTest {

    @TempDir
    Path state;

    @Test
    void activationChecksPasswordAndCode() throws Exception {
        StandInServer server = new StandInServer(0, Path.of("data"), state);
        server.start();
        try {
            assertEquals(Accounts.WRONG_ACTIVATION_CODE, activate(server, "Milk-2024", "ASQ-0000-0000").getError().getErrorCode());
            assertEquals(Accounts.WRONG_CREDENTIALS, activate(server, "milk-2024", "ASQ-7F3K-9QXD").getError().getErrorCode());
            AuthResponse accepted = activate(server, "Milk-2024", "ASQ-7F3K-9QXD");
            assertNull(accepted.getError());
            assertNotNull(accepted.getToken());
            assertEquals(214, accepted.getUser().getCountry().getId());
        } finally {
            server.stop();
        }
    }

    private static AuthResponse activate(StandInServer server, String password, String code) throws Exception {
        EncryptedData encrypted = new EncryptedData();
        try (FileInputStream ring = new FileInputStream("../asq-client/src/main/resources/gpg/pubring.gpg")) {
            encrypted.setData(BCStringEncryptor.createEncryptor().withPublicKeyRing(ring)
                .withUserId("asq-standin <standin@localhost>").encrypt(password.getBytes(StandardCharsets.UTF_8)).getData());
        }
        ActivateUser params = ActivateUser.builder().username("anna.berg").encryptedData(encrypted)
            .activationCode(code).installationId("test-installation").build();
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + server.port() + "/apa/auth/activate"))
            .header("Content-Type", "application/json")
            .POST(HttpRequest.BodyPublishers.ofByteArray(StandInServer.JSON.writeValueAsBytes(params))).build();
        HttpResponse<byte[]> response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofByteArray());
        assertEquals(200, response.statusCode());
        return StandInServer.JSON.readValue(response.body(), AuthResponse.class);
    }
}
