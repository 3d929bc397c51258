/*
 * Cleaning calculation context that also holds a tank body asset, and setting it raises the
 * inherited changed flag.
 */
package com.bralador.asq.client.model.cooling;

import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.CleaningCalculationContext;
import com.bralador.asq.client.model.QuotationModel;

public class CoolingCalculationContext extends CleaningCalculationContext {

  /** serial version UID */
  private static final long serialVersionUID = -2398868299524136749L;

  /** Tank body model */
  private AssetModel tankBody;

  public CoolingCalculationContext(QuotationModel quotation) {
    super(quotation);
  }

  public final void setTankBody(AssetModel tankBody) {
    // The flag is raised on every call, even when the same or a null body is passed.
    changed = true;
    this.tankBody = tankBody;
  }

  public final AssetModel getTankBody() {
    return tankBody;
  }
}
