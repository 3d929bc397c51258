/*
 * Builds a milking multi asset section and configures it from the subsystem at the root of the
 * given tree section. Each build call creates a new MilkingMultiAssetSection for the parent tab.
 * When a root section is set, it matches the subsystem id against named instance keys through
 * Utils.isInstanceKeyFound to switch on style, button and separator flags, then attaches the root
 * section and ties the read-only state to the tab. Without a root section the returned section is
 * left unconfigured.
 */
package com.bralador.asq.client.ui.controller;

import com.bralador.asq.client.model.GroupModel;
import com.bralador.asq.client.model.SubsystemModel;
import com.bralador.asq.client.model.SubsystemTreeSection;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.ui.controller.milking.MilkingMultiAssetSection;
import com.bralador.asq.client.util.Utils;

public class MultiAssetSectionBuilder {

    /**
     * Only read when a root section is set, and its quotation is then cast to MilkingQuotation.
     */
    private GroupModel group;
    /**
     * Replaced on every build call, so each call returns a new section.
     */
    private MultiAssetSection multiSection;
    private SubsystemTreeSection rootSection;
    /**
     * Passed to the section's constructor and, when not null, the source of its read-only state.
     */
    private GroupEditTabControl parentSubsystemsTab;

    public static MultiAssetSectionBuilder create() {
        return new MultiAssetSectionBuilder();
    }

    public MultiAssetSectionBuilder withGroup(GroupModel group) {
        this.group = group;
        return this;
    }

    public MultiAssetSectionBuilder withRootSection(SubsystemTreeSection rootSection) {
        this.rootSection = rootSection;
        return this;
    }

    public MultiAssetSectionBuilder withParentTab(GroupEditTabControl groupEditTabControl) {
        this.parentSubsystemsTab = groupEditTabControl;
        return this;
    }

    public MultiAssetSection build() {
        multiSection = new MilkingMultiAssetSection(parentSubsystemsTab);
        if (rootSection != null) {
            // A group must be set whenever a root section is, and its quotation must be a
            // MilkingQuotation for this cast.
            MilkingQuotation milking = (MilkingQuotation) group.getQuotation();

            SubsystemModel subsystem = rootSection.getRoot().getSubsystem();

            // This chain takes at most one branch: vacuum pump or receiver get even, top style,
            // buttons and separator; the listed component subsystems get the same with top-bottom
            // style; automation gets only bottom style and separator set.
            if (Utils.isInstanceKeyFound("Subsystem Vacuum Pump", subsystem.getId())
                    || Utils.isInstanceKeyFound("Subsystem Receiver", subsystem.getId())) {
                multiSection.setEven(true);
                multiSection.setTopStyle(true);
                multiSection.setButtonsVisible(true);
                multiSection.setSeparatorVisible(true);
            } else if (Utils.isInstanceKeyFound("Subsystem Pipe Unions", subsystem.getId())
                    || Utils.isInstanceKeyFound("Subsystem Cleaning Valve", subsystem.getId())
                    || Utils.isInstanceKeyFound("Subsystem Milk Pump", subsystem.getId())
                    || Utils.isInstanceKeyFound("Subsystem Air Blow Valve", subsystem.getId())
                    || Utils.isInstanceKeyFound("Subsystem Automatic Drain Valve", subsystem.getId())
                    || Utils.isInstanceKeyFound("Subsystem Milking Unit", subsystem.getId())
                    || Utils.isInstanceKeyFound("Subsystem ACR component", subsystem.getId())
                    || Utils.isInstanceKeyFound("Subsystem Crowd Gate", subsystem.getId())
                    || Utils.isInstanceKeyFound("Subsystem Sort Gate", subsystem.getId())
                    || Utils.isInstanceKeyFound("Subsystem Pulsator", subsystem.getId())
                    || Utils.isInstanceKeyFound("Subsystem Registration", subsystem.getId())
                    || Utils.isInstanceKeyFound("Subsystem Barn Milk Cock", subsystem.getId())
                    || Utils.isInstanceKeyFound("Subsystem Connection Points", subsystem.getId())) {
                multiSection.setEven(true);
                multiSection.setTopBottomStyle(true);
                multiSection.setButtonsVisible(true);
                multiSection.setSeparatorVisible(true);
            } else if (Utils.isInstanceKeyFound("Subsystem Automation", subsystem.getId())) {
                multiSection.setBottomStyle(true);
                multiSection.setSeparatorVisible(true);
            }

            // Checked apart from the chain above and only for voluntary quotations; these setters
            // only switch flags on, so any flag set above stays set.
            if (milking.isVoluntary()) {
                if (Utils.isInstanceKeyFound("Subsystem Vacuum Regulator", subsystem.getId())) {
                    multiSection.setEven(true);
                    multiSection.setTopStyle(true);
                    multiSection.setButtonsVisible(true);
                    multiSection.setSeparatorVisible(true);
                } else if (Utils.isInstanceKeyFound("Subsystem Flow Regulator", subsystem.getId())
                        || Utils.isInstanceKeyFound("Subsystem Plate cooler", subsystem.getId())
                        || Utils.isInstanceKeyFound("Subsystem Filter", subsystem.getId())) {
                    multiSection.setEven(true);
                    multiSection.setTopBottomStyle(true);
                    multiSection.setButtonsVisible(true);
                    multiSection.setSeparatorVisible(true);
                }
                else if (Utils.isInstanceKeyFound("Subsystem Regulator Slave", subsystem.getId())) {
                    multiSection.setBottomStyle(true);
                    multiSection.setSeparatorVisible(true);
                }
            }

            // The root section is attached only after all flags are set.
            multiSection.setRootSection(rootSection);
            if (parentSubsystemsTab != null) {
                // Binding makes the section's read-only state follow the tab; without a tab it
                // keeps its own value.
                multiSection.readOnlyProperty().bind(parentSubsystemsTab.readOnlyProperty());
            }
        }

        return multiSection;
    }

}
