/*
 * Holds a subsystem, service task and part id; Lombok's @Data gives value-based equals and
 * hashCode over all three.
 */
package com.bralador.asq.client.model;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class VisitTaskKeyModel implements Serializable {

	private static final long serialVersionUID = -6014455454439961538L;

	private Long subsystem;

	private Long serviceTask;

	private Long part;

}
