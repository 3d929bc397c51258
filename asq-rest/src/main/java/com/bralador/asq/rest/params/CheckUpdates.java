/*
 * Request parameters pairing a Token with a Date timestamp; they are built with @Builder or either
 * constructor and compared by both fields.
 */
package com.bralador.asq.rest.params;

import com.bralador.asq.rest.crypto.Token;

import java.io.Serializable;
import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class CheckUpdates implements Serializable {

    private static final long serialVersionUID = -6033465048125748392L;

    private Token token;
    private Date timestamp;
}
