package com.torrotra.security.v2.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * NON_EMPTY drops a null name and an empty key list from the JSON.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class CryptoMaterial {

    private static final Logger LOGGER = LoggerFactory.getLogger(CryptoMaterial.class);
    /**
     * Shared by all instances. Jackson's ObjectMapper can serialize from several threads once
     * configured.
     */
    protected static final ObjectMapper mapper = new ObjectMapper();

    private String name;
    private Collection<KeyMaterial> keys;

    public CryptoMaterial(String name) {
        this.name = name;
        this.keys = new ArrayList<>();
    }

    /**
     * Duplicates are kept, since keys is an ArrayList.
     */
    public boolean add(KeyMaterial keyToAdd) {
        return keys.add(keyToAdd);
    }

    public Collection<KeyMaterial> getKeys() {
        // Read-only view of the live list. Later add() calls show through it.
        return Collections.unmodifiableCollection(keys);
    }

    public String toJson() {
        try {
            return mapper.writeValueAsString(this);
        } catch (IOException e) {
            // fall back to an empty JSON object
            LOGGER.error("Unable to serialize response to JSON", e);
            return "{}";
        }
    }

    // empty constructor for jackson json (de)-serialization; NON_EMPTY writes no empty key list, so
    // reading starts from one
    private CryptoMaterial() {
        this.keys = new ArrayList<>();
    }

    /**
     * get name string
     */
    public String getName() {
        return name;
    }

    /**
     * set name String
     *
     * @param name String Name corresponding to the keys
     */
    public void setName(String name) {
        this.name = name;
    }

}
