/*
 * Kinds a ValidationRequirement reports through getValidationType; group validators report GROUP.
 */
package com.bralador.asq.client.validation;

public enum ValidationTypeEnum
{
	MANDATORY, 
	REGEXP, 
	DECIMAL_RANGE, 
	DATE_RANGE, 
	DATE_NOT_WITHIN_DOWNTIME, 
	CONTRACT, 
	MILKING, 
	ASSET, 
	SERVICE_LINK,
	MAX_DATE,
	GROUP
}
