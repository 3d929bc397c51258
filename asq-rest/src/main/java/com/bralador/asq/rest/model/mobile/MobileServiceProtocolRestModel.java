/*
 * Holds a service protocol's groups as a list that JSON carries and as an Integer-keyed map that
 * JSON skips.
 */
package com.bralador.asq.rest.model.mobile;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@ToString(onlyExplicitlyIncluded = true)
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@AllArgsConstructor
@NoArgsConstructor
public class MobileServiceProtocolRestModel implements Serializable {

    private static final long serialVersionUID = -3891162174218791968L;

    /**
     * Being final and initialised here, it gets no setter and no all-args constructor parameter,
     * so callers fill it through the getter.
     */
    @JsonIgnore
    private final Map<Integer, MobileGroupRestModel> groupMap = new HashMap<>();

    private List<MobileGroupRestModel> groups;

}
