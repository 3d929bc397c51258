/*
 * Mutable holder for one imported contact line. Lombok generates its getters, setters and
 * toString, and any field may be left null.
 */
package com.bralador.asq.client.transfer;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * One line of the contacts sheet of the customer list. The parent id is the id of the site row the
 * contact belongs to.
 */
@Getter
@Setter
@ToString
public class ContactRow {

	private Integer parentId;
	private String firstName;
	private String lastName;
	private String mainPhone;
	private String mobilePhone;
	private String email;
	private String role;
	private String comments;
}
