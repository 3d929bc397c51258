/*
 * Serializable Lombok data holder of on/off flags for robot equipment options plus an optional
 * herd navigator id.
 */
package com.bralador.asq.rest.model.mobile;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class MobileVMSDataRestModel implements Serializable {

    private static final long serialVersionUID = 1548470855502598293L;

    private boolean onlineCellCounter;
    private boolean milkSampler;
    private boolean herdNavigator;
    private boolean steamBackFlush;
    private boolean sandBedding;
    private Integer herdNavigatorId;
}
