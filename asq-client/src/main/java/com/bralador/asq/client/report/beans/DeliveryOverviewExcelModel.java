/*
 * Holds one row of the delivery overview Excel export. Lombok generates the getters, setters,
 * no-arg and all-args constructors and the builder. equals and hashCode are written by hand and
 * cover eight of the ten fields.
 */
package com.bralador.asq.client.report.beans;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A simple model for the delivery overview excel report.
 */
@AllArgsConstructor
@NoArgsConstructor
@Builder
@Getter @Setter
public class DeliveryOverviewExcelModel {

    /**
     * Records with same consumableType & articleNumber & articleName & deliveryMonth & quantity & measurementUnit & price & totalCost will be considered equals
     */
    private String consumableType;
    private String articleNumber;
    private String articleName;
    /**
     * deliverDate is left out of equals, hashCode and toString. Two rows that differ only in this
     * date count as equal and collapse into one in a HashSet.
     */
    private LocalDate deliverDate;
    private String deliveryMonth;
    private Integer quantity;
    private String measurementUnit;
    private BigDecimal price;
    private BigDecimal totalCost;
    /**
     * subsystemName is also left out of equals and hashCode, but toString prints it.
     */
    private String subsystemName;

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        // A null argument fails this check and returns false. instanceof also accepts subclass
        // instances.
        if (!(object instanceof DeliveryOverviewExcelModel)) {
            return false;
        }
        DeliveryOverviewExcelModel that = (DeliveryOverviewExcelModel) object;
        return  Objects.equals(consumableType, that.consumableType) && Objects.equals(articleNumber, that.articleNumber) &&
                Objects.equals(articleName, that.articleName) &&  Objects.equals(deliveryMonth, that.deliveryMonth) &&
                Objects.equals(quantity, that.quantity) && Objects.equals(measurementUnit, that.measurementUnit) &&
                Objects.equals(price, that.price) && Objects.equals(totalCost, that.totalCost);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the eight fields that equals compares. Equal rows therefore always get
        // equal hash codes.
        return Objects.hash(consumableType, articleNumber, articleName, deliveryMonth, quantity, measurementUnit, price, totalCost);
    }

    @Override
    public String toString() {
        return "DeliveryOverviewExcelModel{" +
                "consumableType='" + consumableType + '\'' +
                ", articleNumber='" + articleNumber + '\'' +
                ", articleName='" + articleName + '\'' +
                ", deliveryMonth='" + deliveryMonth + '\'' +
                ", quantity=" + quantity +
                ", measurementUnit='" + measurementUnit + '\'' +
                ", price=" + price +
                ", totalCost=" + totalCost +
                ", subsystemName=" + subsystemName +
                '}';
    }
}
