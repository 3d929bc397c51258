/*
 * Report bean of text columns plus a done flag. quantity is a String, so no number formatting
 * happens here. done can be null as well as true or false.
 */
package com.bralador.asq.client.report.beans;

import lombok.Getter;
import lombok.Setter;

/**
 * One additional article or service row of the service visit table. Lombok generates all
 * accessors.
 */
@Getter
@Setter
public class ServiceVisitArticleField {

    private String partName;
    private String articleNumber;
    private String quantity;
    private String taskComments;

    /**
     * Boxed flag, like the one of ServiceVisitTaskField.
     */
    private Boolean done;
}
