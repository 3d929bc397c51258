/*
 * Stand-in for the remote REST server. Not part of the product: a small loopback replacement that
 * answers the client's calls for local runs and tests.
 */
package com.bralador.asq.stubs;

import com.bralador.asq.crypto.impl.BCStringDecryptor;
import com.bralador.asq.rest.crypto.EncryptedData;
import com.bralador.asq.rest.model.UserRestModel;
import com.bralador.asq.rest.model.user.UserAccessRestModel;
import com.fasterxml.jackson.core.type.TypeReference;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Stand-in for the remote server's user accounts: the users of {@code users.json} (username,
 * password, activation code, user record), the PGP-encrypted password read with asq-crypto's
 * decryptor and the stand-in's own secret key ring, the signed-in user of the session and the
 * installations that asked to be remembered.
 */
final class Accounts {

    /** One line of users.json. */
    static final class Account {
        public String username;
        public String password;
        public String activationCode;
        public UserRestModel user;
    }

    static final int WRONG_CREDENTIALS = 1;
    static final int WRONG_ACTIVATION_CODE = 2;
    static final int NOT_REMEMBERED = 119;

    private final List<Account> accounts;
    private final Path keyRing;
    private final char[] passphrase;
    private final Path rememberedFile;
    private final TreeMap<String, String> remembered;

    private final Path countriesFile;
    private final TreeMap<Integer, Integer> workingCountries;

    private Account current;
    private boolean superUserAccess;
    private final Map<Integer, Date> lastLogins = new HashMap<>();

    Accounts(Path data, Path state) throws IOException {
        accounts = StandInServer.JSON.readValue(data.resolve("users.json").toFile(), new TypeReference<List<Account>>() { });
        Properties keys = new Properties();
        try (InputStream in = Files.newInputStream(data.resolve("keys.properties"))) {
            keys.load(in);
        }
        keyRing = data.resolve(keys.getProperty("secret.keyring"));
        passphrase = keys.getProperty("secret.passphrase").toCharArray();
        rememberedFile = state.resolve("remembered.json");
        remembered = Files.exists(rememberedFile)
            ? StandInServer.JSON.readValue(rememberedFile.toFile(), new TypeReference<TreeMap<String, String>>() { })
            : new TreeMap<>();
        countriesFile = state.resolve("countries.json");
        workingCountries = Files.exists(countriesFile)
            ? StandInServer.JSON.readValue(countriesFile.toFile(), new TypeReference<TreeMap<Integer, Integer>>() { })
            : new TreeMap<>();
    }

    /** Activation: the password and the activation code must both match. */
    synchronized Account activate(String username, EncryptedData encryptedData, String activationCode) {
        Account account = checkPassword(username, encryptedData);
        if (account.activationCode == null || !account.activationCode.equals(activationCode)) {
            throw new StandInServer.Refusal(WRONG_ACTIVATION_CODE, "Wrong activation code");
        }
        return signIn(account, false);
    }

    /**
     * Sign-in with the password. A super user session has no password to send: its renewal names
     * the accessed user instead and keeps the session as it is.
     */
    synchronized Account authenticate(String username, EncryptedData encryptedData, String installationId, Boolean rememberMe) {
        if (encryptedData != null && encryptedData.getData() == null && encryptedData.isSuperUserAccess()
            && superUserAccess && current.user.getId().equals(encryptedData.getAccessUserId())) {
            return current;
        }
        Account account = checkPassword(username, encryptedData);
        if (Boolean.TRUE.equals(rememberMe) && installationId != null) {
            remembered.put(installationId, account.username);
            saveRemembered();
        }
        return signIn(account, false);
    }

    /** Start-up sign-in: only for an installation that asked to be remembered by this user. */
    synchronized Account remember(String username, EncryptedData encryptedData, String installationId) {
        Account account = checkPassword(username, encryptedData);
        if (installationId == null || !account.username.equals(remembered.get(installationId))) {
            throw new StandInServer.Refusal(NOT_REMEMBERED, "Installation is not remembered");
        }
        return signIn(account, false);
    }

    synchronized void forget(String installationId) {
        current();
        if (installationId != null && remembered.remove(installationId) != null) {
            saveRemembered();
        }
    }

    /** Super user access: the session continues as the accessed user. */
    synchronized Account access(Integer userId) {
        current();
        return signIn(byId(userId), true);
    }

    /** The session's user; without a sign-in since the stand-in started, the token is invalid. */
    synchronized Account current() {
        if (current == null) {
            throw new StandInServer.Refusal(StandInServer.NO_SESSION, "Invalid token");
        }
        return current;
    }

    synchronized boolean isSuperUserAccess() {
        return superUserAccess;
    }

    synchronized List<UserAccessRestModel> search(String search) {
        String text = search == null ? "" : search.toLowerCase(Locale.ROOT);
        List<UserAccessRestModel> found = new ArrayList<>();
        for (Account account : accounts) {
            UserRestModel user = account.user;
            String name = account.username + " " + user.getFirstName() + " " + user.getLastName();
            if (name.toLowerCase(Locale.ROOT).contains(text)) {
                UserAccessRestModel model = new UserAccessRestModel();
                model.setId(user.getId());
                model.setUsername(account.username);
                model.setFirstName(user.getFirstName());
                model.setLastName(user.getLastName());
                model.setCountryName(user.getCountry() == null ? null : user.getCountry().getFullName());
                model.setCompanyName(user.getDealership() == null ? null : user.getDealership().getCompanyName());
                found.add(model);
            }
        }
        return found;
    }

    /** The country the user chose to work in (change country); null while it is the user's own. */
    synchronized Integer workingCountry(Integer userId) {
        return workingCountries.get(userId);
    }

    synchronized void changeCountry(Integer userId, Integer countryId) {
        workingCountries.put(userId, countryId);
        try {
            Files.createDirectories(countriesFile.getParent());
            StandInServer.JSON.writerWithDefaultPrettyPrinter().writeValue(countriesFile.toFile(), workingCountries);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** When the user last signed in since the stand-in started; null if not. */
    synchronized Date lastLogin(Integer userId) {
        return lastLogins.get(userId);
    }

    UserRestModel userById(Integer userId) {
        return byId(userId).user;
    }

    private Account byId(Integer userId) {
        for (Account account : accounts) {
            if (account.user.getId().equals(userId)) {
                return account;
            }
        }
        throw new StandInServer.Refusal(3, "Unknown user " + userId);
    }

    private Account signIn(Account account, boolean superUser) {
        current = account;
        superUserAccess = superUser;
        if (!superUser) {
            lastLogins.put(account.user.getId(), new Date());
        }
        StandInServer.log("session user " + account.username + (superUser ? " (super user access)" : ""));
        return account;
    }

    private Account checkPassword(String username, EncryptedData encryptedData) {
        for (Account account : accounts) {
            if (account.username.equals(username)) {
                if (account.password.equals(decrypt(encryptedData))) {
                    return account;
                }
                break;
            }
        }
        throw new StandInServer.Refusal(WRONG_CREDENTIALS, "Wrong username or password");
    }

    /** The client's OpenPGP message, read with asq-crypto's decryptor; unreadable data is no password. */
    String decrypt(EncryptedData encryptedData) {
        if (encryptedData == null || encryptedData.getData() == null || encryptedData.getData().length == 0) {
            return null;
        }
        try (InputStream ring = Files.newInputStream(keyRing)) {
            byte[] plain = BCStringDecryptor.createDecryptor()
                .withPrivateKeyRing(ring)
                .withPassphrase(passphrase)
                .decrypt(com.bralador.asq.crypto.data.EncryptedData.create(encryptedData.getData()));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (RuntimeException e) {
            StandInServer.log("password not readable: " + e);
            return null;
        }
    }

    private void saveRemembered() {
        try {
            Files.createDirectories(rememberedFile.getParent());
            StandInServer.JSON.writerWithDefaultPrettyPrinter().writeValue(rememberedFile.toFile(), remembered);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
