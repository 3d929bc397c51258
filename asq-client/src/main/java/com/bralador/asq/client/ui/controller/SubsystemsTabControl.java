/*
 * Group edit tab that exposes its sections keyed by Long and reports edit tab type 0.
 */
package com.bralador.asq.client.ui.controller;

import java.util.Map;

public interface SubsystemsTabControl extends GroupEditTabControl {
	Map<Long, MultiAssetSection> getMultiAssetSections();
	@Override
	default int getEditTabType() {
		return 0;
	}
}
