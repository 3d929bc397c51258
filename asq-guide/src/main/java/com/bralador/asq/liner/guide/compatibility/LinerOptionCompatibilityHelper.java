package com.bralador.asq.liner.guide.compatibility;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Utility class keep track of and check compatibilities between liner options.
 *
 */
public class LinerOptionCompatibilityHelper {

    /**
     * A single shared instance holds the compatibility tables for the whole program.
     */
    private static final LinerOptionCompatibilityHelper INSTANCE = new LinerOptionCompatibilityHelper();

    private final Set<Long> allValues = new HashSet<>();
    private final Map<Long, Set<Long>> compatibilities = new HashMap<>();
    private final Map<Long, Set<Long>> incompatibilities = new HashMap<>();
    private boolean initialized = false;

    /**
     * Private constructor for singleton.
     */
    private LinerOptionCompatibilityHelper() {
    }

    /**
     * Get the {@link LinerOptionCompatibilityHelper} singleton.
     *
     * @return The {@link LinerOptionCompatibilityHelper} singleton.
     */
    public static LinerOptionCompatibilityHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Get the set of liner option ids that are compatible with the given liner option id.
     *
     * @param linerOptionId The liner option id for which to find compatible values.
     *
     * @return The set of liner option ids with which the given liner option id is compatible.
     */
    public Set<Long> getCompatible(Long linerOptionId) {
        // This returns the stored set itself, so a caller's changes show in later lookups. An
        // unknown id gets a new empty set.
        return compatibilities.containsKey(linerOptionId) ? compatibilities.get(linerOptionId) : new HashSet<>();
    }

    /**
     * Get the set of liner option ids that are incompatible with the given liner option id.
     *
     * @param linerOptionId The liner option id for which to find incompatible values.
     *
     * @return The set of liner option ids with which the given liner option id is incompatible.
     */
    public Set<Long> getIncompatible(Long linerOptionId) {
        return incompatibilities.containsKey(linerOptionId) ? incompatibilities.get(linerOptionId) : new HashSet<>();
    }

    /**
     * Check if this class has been initialized with liner option compatibility info.
     *
     * @return {@code true} if this class has been initialized, {@code false} otherwise.
     */
    public synchronized boolean isInitialized() {
        return initialized;
    }

    /**
     * Initialize this class with liner option compatibility info.
     *
     * @param extraDurableId       Id of the "Extra-durable" selection value.
     * @param extraLongLifeId      Id of the "Extra-long life" selection value.
     * @param lowSlipId            Id of the "Low slip" selection value.
     * @param completeShutOffId    Id of the "Complete shut-off" selection value.
     * @param fastMilkingId        Id of the "Fast milking" selection value.
     * @param extraGentleId        Id of the "Extra gentle" selection value.
     */
    public synchronized void initialize(
        Long extraDurableId,
        Long extraLongLifeId,
        Long lowSlipId,
        Long completeShutOffId,
        Long fastMilkingId,
        Long extraGentleId
    ) {

        // allValues must be filled before the registrations, because each compatible set is built
        // from it.
        Collections.addAll(allValues, new Long[] {
            extraDurableId,
            extraLongLifeId,
            lowSlipId,
            completeShutOffId,
            fastMilkingId,
            extraGentleId
        });

        // Incompatibilities are registered both ways: extra-durable with complete shut-off, and
        // fast milking with extra gentle.
        registerCompatibility(extraDurableId, completeShutOffId);
        // With no incompatible ids, the option is compatible with all six values.
        registerCompatibility(extraLongLifeId);
        registerCompatibility(lowSlipId);
        registerCompatibility(completeShutOffId, extraDurableId);
        registerCompatibility(fastMilkingId, extraGentleId);
        registerCompatibility(extraGentleId, fastMilkingId);

        // Set last, so the flag is only true once all six options are registered.
        initialized = true;
    }

    /**
     * The compatible set also holds the option itself, because an option never lists itself as
     * incompatible. Calling this again replaces the previous sets for that id.
     */
    private void registerCompatibility(Long linerOptionId, Long... incompatibleIds) {
        Set<Long> incompatible = new HashSet<>(Arrays.asList(incompatibleIds));
        incompatibilities.put(linerOptionId, incompatible);
        Set<Long> compatible = allValues.stream()
            .filter(i -> !incompatible.contains(i))
            .collect(Collectors.toSet());
        compatibilities.put(linerOptionId, compatible);
    }
}
