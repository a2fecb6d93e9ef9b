/*
 * Groups key material entries under a name and turns the group into JSON. Keys are added one by
 * one through add and read back through a read-only view that reflects later additions.
 * Serialization uses one shared mapper and drops null or empty values, so a group with no keys
 * yields only its name.
 */
package com.torrotra.security.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class CryptoMaterial {
    private static final Logger LOGGER = LoggerFactory.getLogger(CryptoMaterial.class);

    protected static final ObjectMapper mapper = new ObjectMapper();

    private String name;
    private Collection<KeyMaterial> keys;

    CryptoMaterial() {
    }


    public CryptoMaterial(String name) {
        this.name = name;
        this.keys = new ArrayList<KeyMaterial>();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean add(KeyMaterial keyToAdd) {
        return this.keys.add(keyToAdd);
    }

    public Collection<KeyMaterial> getKeys() {
        return Collections.unmodifiableCollection(this.keys);
    }
    
    /**
     * If serialization fails, the error is logged and the empty object {} is returned instead of
     * an exception being thrown.
     */
    public String toJson() {
    	try {
            return mapper.writeValueAsString(this);
        } catch (IOException e) {
            LOGGER.error("Unable to serialize response to JSON", e);
        }
        return "{}";
    }
}
