/*
 * Immutable choice item pairing a nullable interval count with a frequency unit, used for the
 * combo lists and requested-interval texts. Equality and hashing use only the count and unit.
 * toString maps code values: -2 to the "none" text, -1 to the excluded text, and 0 or null to an
 * empty string. Any other value becomes the count followed by the lower-cased unit name.
 */
package com.bralador.asq.client.ui.controller.sfc;

import com.bralador.asq.database.entities.FrequencyUnit;

import java.util.Objects;
import java.util.ResourceBundle;

public class ReplacementInterval {

        private final Integer value;
        private final FrequencyUnit unit;
        /**
         * Used only by toString for the two special texts; it has no part in equality.
         */
        private final ResourceBundle resourceBundle;

        public ReplacementInterval(ResourceBundle resourceBundle, Integer value, FrequencyUnit unit) {
            this.resourceBundle = resourceBundle;
            this.value = value;
            this.unit = unit;
        }

        public Integer getValue() {
            return value;
        }

        public FrequencyUnit getFrequencyUnit() {
            return unit;
        }

        @Override
        public int hashCode() {
            int hash = 7;
            hash = 59 * hash + Objects.hashCode(this.value);
            hash = 59 * hash + Objects.hashCode(this.unit);
            return hash;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            // The exact-class check keeps a subclass from ever equalling this class.
            if (getClass() != obj.getClass()) {
                return false;
            }
            final ReplacementInterval other = (ReplacementInterval) obj;
            if (!Objects.equals(this.value, other.value)) {
                return false;
            }
            return Objects.equals(this.unit, other.unit);
        }

        @Override
        public String toString() {
            String result = "";

            if (value != null) {
                switch (value) {
                case -2:
                    result = resourceBundle.getString("ReplacementInterval.none");
                    break;
                case -1:
                    result = resourceBundle.getString("PartEditRow.excluded.text");
                    break;
                case 0:
                    break;
                default:
                    // For example, 6 with a unit named "Months" gives "6 months"; without a unit
                    // only "6" appears.
                    StringBuilder sb = new StringBuilder();
                    if (unit != null) {
                        sb.append(value).append(' ').append(unit.getName().toLowerCase());
                    } else {
                        sb.append(value);
                    }
                    result = sb.toString();
                }
            }
            return result;
        }

}
