/*
 * Orders two VmsInstanceModel objects only by two option flags: first the online cell counter,
 * then the herd navigator, each putting true before false, with a null instance before any
 * non-null one.
 */
package com.bralador.asq.client.comparator;

import com.bralador.asq.client.model.VmsInstanceModel;
import com.bralador.asq.utils.ObjectUtils;

import java.io.Serializable;
import java.util.Comparator;

public class VmsInstanceModelHnOccComparator implements Comparator<VmsInstanceModel>, Serializable{

	/** serialVersionUID. **/
	private static final long serialVersionUID = 7918064157553234432L;

	@Override
	public int compare(VmsInstanceModel o1, VmsInstanceModel o2) {
		int result = 0;
		
		if (ObjectUtils.allAreNull(o1, o2)) {
			result = 0;
		}
		if (o1 == null && o2 != null) {
			result = -1;
		} else if (o1 != null && o2 == null) {
			result = 1;
		}
		
		
		// If only o1 has a cell counter the result is -1, so o1 comes first; the herd navigator is
		// read only when the cell-counter flags match.
		if (result == 0) {
			if (o1 != null && o2 != null) {
				result = (o1.isOnlineCellCounter() == o2.isOnlineCellCounter()) ? 0 : 
					(o2.isOnlineCellCounter() ? 1 : -1);
			}
		}
		
		if (result == 0) {
			if (o1 != null && o2 != null) {
				result = (o1.isHerdNavigator() == o2.isHerdNavigator()) ? 0 : 
					(o2.isHerdNavigator() ? 1 : -1);
			}
		}
		
		return result;
	}

}
