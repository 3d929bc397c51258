/*
 * Stand-in for the remote REST server. Not part of the product: a small loopback replacement that
 * answers the client's calls for local runs and tests.
 */
package com.bralador.asq.stubs;

import com.bralador.asq.rest.MetadataResponse;
import com.bralador.asq.rest.model.metadata.BinaryDataRestModel;
import com.bralador.asq.rest.model.metadata.ComponentRestModel;
import com.bralador.asq.rest.model.metadata.ConsumableRestModel;
import com.bralador.asq.rest.model.metadata.InstanceKeyRestModel;
import com.bralador.asq.rest.model.metadata.PublishRestModel;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the remote server's master data: one JSON file per publish category under
 * {@code data/metadata}, each holding the {@code MetadataResponse} fields of its category. A
 * category's publish time is its file's modification time, so editing (or touching) a file
 * publishes an update of that category. Files are read again whenever they change.
 */
final class MetadataStore {

    /** Publish name by the suffix the client's URIs use, which is also the file name. */
    static final Map<String, String> CATEGORIES = new LinkedHashMap<>();

    static {
        CATEGORIES.put("ui", "USER_INTERFACE");
        CATEGORIES.put("md", "BUSINESS_DATA");
        CATEGORIES.put("pl", "PRICE_LIST");
        CATEGORIES.put("dpl", "DEALER_PRICE_LIST");
        CATEGORIES.put("binary", "BINARY_DATA");
        CATEGORIES.put("notification", "CUSTOM_NOTIFICATIONS");
    }

    private record Loaded(long modified, ObjectNode content) {
    }

    private final Path directory;
    private final Map<String, Loaded> loaded = new LinkedHashMap<>();

    MetadataStore(Path directory) {
        this.directory = directory;
        CATEGORIES.keySet().forEach(this::file);
    }

    /** Everything at once, for the first sync. */
    synchronized MetadataResponse init() {
        ObjectNode all = StandInServer.JSON.createObjectNode();
        List<PublishRestModel> publishes = new ArrayList<>();
        for (String category : CATEGORIES.keySet()) {
            Loaded file = file(category);
            all.setAll(file.content().deepCopy());
            publishes.add(new PublishRestModel(CATEGORIES.get(category), new Date(file.modified())));
        }
        MetadataResponse response = complete(all);
        response.setPublishes(publishes);
        return response;
    }

    /** Whether the category was published after the client's timestamp. */
    synchronized MetadataResponse check(String category, Date timestamp) {
        MetadataResponse response = complete(StandInServer.JSON.createObjectNode());
        response.setUpdates(timestamp == null || file(category).modified() > timestamp.getTime());
        return response;
    }

    /** The whole category with its publish record. */
    synchronized MetadataResponse updates(String category) {
        Loaded file = file(category);
        MetadataResponse response = complete(file.content().deepCopy());
        response.setPublishes(List.of(new PublishRestModel(CATEGORIES.get(category), new Date(file.modified()))));
        return response;
    }

    synchronized ComponentRestModel component(Integer id) {
        for (ComponentRestModel model : updates("md").getComponents()) {
            if (model.getId().equals(id)) {
                return model;
            }
        }
        return null;
    }

    synchronized ConsumableRestModel consumable(Integer id) {
        for (ConsumableRestModel model : updates("md").getConsumables()) {
            if (model.getId().equals(id)) {
                return model;
            }
        }
        return null;
    }

    /** A row of a master-data list as the file holds it (fields the client's model lacks included), or null. */
    synchronized JsonNode row(String list, Integer id) {
        for (JsonNode row : file("md").content().path(list)) {
            if (id != null && row.path("id").asInt() == id) {
                return row.deepCopy();
            }
        }
        return null;
    }

    /** The entity id an instance key names, or null. */
    synchronized Integer instanceId(String instanceKey) {
        for (InstanceKeyRestModel model : updates("md").getInstanceKeys()) {
            if (instanceKey.equals(model.getInstanceKey())) {
                return model.getEntityInstanceId();
            }
        }
        return null;
    }

    private Loaded file(String category) {
        Path path = directory.resolve(category + ".json");
        try {
            long modified = Files.getLastModifiedTime(path).toMillis();
            Loaded current = loaded.get(category);
            if (current == null || current.modified() != modified) {
                current = new Loaded(modified, (ObjectNode) StandInServer.JSON.readTree(path.toFile()));
                loaded.put(category, current);
                StandInServer.log("loaded " + path + " (published " + new Date(modified) + ")");
            }
            return current;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Lists the client iterates are never absent: every list is at least empty. */
    private static MetadataResponse complete(ObjectNode content) {
        try {
            MetadataResponse response = StandInServer.JSON.treeToValue(content, MetadataResponse.class);
            for (Field field : MetadataResponse.class.getDeclaredFields()) {
                if (List.class.equals(field.getType())) {
                    field.setAccessible(true);
                    if (field.get(response) == null) {
                        field.set(response, new ArrayList<>());
                    }
                }
            }
            if (response.getBinaryData() == null) {
                response.setBinaryData(new BinaryDataRestModel());
            }
            BinaryDataRestModel binary = response.getBinaryData();
            if (binary.getLicenses() == null) {
                binary.setLicenses(new ArrayList<>());
            }
            if (binary.getPictures() == null) {
                binary.setPictures(new ArrayList<>());
            }
            if (binary.getSfcPictures() == null) {
                binary.setSfcPictures(new ArrayList<>());
            }
            return response;
        } catch (IOException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
