/*
 * Loads a table of device models and their product numbers once, on the first getInstance call,
 * and answers lookups from it. The constructor fills two maps from the same lines: infoByModel is
 * keyed by model and holds that model's numbers, and modelByProductNumber is keyed by each number.
 * findModel tries the number map first, then compares the given name with the models present in
 * the table.
 */
package com.garmin.health;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The supported device models and their product numbers, read from device_models.csv beside this
 * class (lines of MODEL,number[ number...]; # starts a comment).
 */
public final class DeviceModelRegistry {

    /**
     * Set only inside the synchronized getInstance and never reset afterwards.
     */
    private static DeviceModelRegistry instance;

    private final Map<DeviceModel, ModelInfo> infoByModel = new EnumMap<>(DeviceModel.class);
    /**
     * A number listed under two models maps to the model on the later line, since put replaces the
     * earlier entry.
     */
    private final Map<Integer, DeviceModel> modelByProductNumber = new HashMap<>();

    private DeviceModelRegistry(InputStream table) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(table, StandardCharsets.UTF_8));
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] columns = line.split(",");
            // A line without a comma, an unknown model name or a non-numeric number throws out of
            // the constructor; getInstance catches only IOException, so such errors reach its
            // caller.
            DeviceModel model = DeviceModel.valueOf(columns[0].trim());
            String[] numbers = columns[1].trim().split("\\s+");
            int[] productNumbers = new int[numbers.length];
            for (int i = 0; i < numbers.length; i++) {
                productNumbers[i] = Integer.parseInt(numbers[i]);
                modelByProductNumber.put(productNumbers[i], model);
            }
            // A model on two lines keeps only the later line's numbers here, while its earlier
            // numbers still point to it in modelByProductNumber.
            infoByModel.put(model, new ModelInfo(productNumbers));
        }
    }

    public static synchronized DeviceModelRegistry getInstance() {
        if (instance == null) {
            try (InputStream table = DeviceModelRegistry.class.getResourceAsStream("device_models.csv")) {
                instance = new DeviceModelRegistry(table);
            } catch (IOException e) {
                throw new IllegalStateException("Device model table could not be read", e);
            }
        }
        return instance;
    }

    public Set<DeviceModel> supportedModels() {
        return Collections.unmodifiableSet(infoByModel.keySet());
    }

    public ModelInfo infoFor(DeviceModel model) {
        return infoByModel.get(model);
    }

    /**
     * The model with the given product number; failing that, the model whose constant name or
     * display name equals the given name (case ignored); else null.
     */
    public DeviceModel findModel(String productNumber, String name) {
        if (productNumber != null) {
            try {
                // Trimming lets " 0123 " find product 123; a number not in the table or not
                // parseable falls through to the name check.
                DeviceModel model = modelByProductNumber.get(Integer.parseInt(productNumber.trim()));
                if (model != null) {
                    return model;
                }
            } catch (NumberFormatException ignored) {
                // falls back to the name
            }
        }
        if (name != null) {
            // EnumMap iterates in declaration order, so if two models match the name, the one
            // declared first is returned.
            for (DeviceModel model : infoByModel.keySet()) {
                if (model.name().equalsIgnoreCase(name.trim()) || model.simpleName().equalsIgnoreCase(name.trim())) {
                    return model;
                }
            }
        }
        return null;
    }

    public static final class ModelInfo {
        private final int[] productNumbers;

        ModelInfo(int[] productNumbers) {
            this.productNumbers = productNumbers;
        }

        public int[] productNumbers() {
            return productNumbers.clone();
        }
    }
}
