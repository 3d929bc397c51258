/*
 * Describes one release by version, date and description, with flags for latest and mandatory;
 * equality and hash use id only.
 */
package com.bralador.asq.rest.model;

import java.io.Serializable;
import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class ReleaseRestModel implements Serializable
{
    private static final long serialVersionUID = -6241568396701171537L;

    @EqualsAndHashCode.Include
    protected Integer id;
    protected String releaseVersion;
    protected Date releaseDate;
    protected String releaseDescription;
    /**
     * These flags are primitive, so they read false unless set and are never null.
     */
    protected boolean latest;
    protected boolean mandatory;
}
