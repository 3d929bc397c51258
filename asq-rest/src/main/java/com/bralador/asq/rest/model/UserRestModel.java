/*
 * Holds a user's account, contact, role-flag, login-time and linked metadata as a serializable
 * REST model. Lombok generates the accessors, both constructors and an id-based equality, so the
 * class runs no logic of its own.
 */
package com.bralador.asq.rest.model;

import com.bralador.asq.rest.model.metadata.DealershipRestModel;
import com.bralador.asq.rest.model.metadata.LanguageRestModel;
import com.bralador.asq.rest.model.user.UserSupplierRestModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Since equality reads only id, two users without an id compare equal, so a set holds just one of
 * them.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class UserRestModel implements Serializable {

  private static final long serialVersionUID = -150546432964747042L;

  // Identity of the model is the id alone
  @EqualsAndHashCode.Include
  protected Integer id;

  protected String username;

  protected String password;

  protected String firstName;

  protected String lastName;

  protected String email;

  protected String mainPhone;

  protected String mobilePhone;

  /**
   * Boxed, so it can be null, while each primitive flag below defaults to false.
   */
  protected Integer userOrigin;

  protected boolean agreementAccepted;

  protected boolean localPrices;

  protected boolean localPricesPublish;

  protected boolean localAssortment;

  protected boolean localUser;

  protected boolean localAdmin;

  protected boolean localDealerUser;

  protected boolean localDealerAdmin;

  protected boolean dealerGroupAdmin;

  protected Date lastLoginLocal;

  protected Date lastLoginCentral;

  protected Date lastBackup;

  protected boolean globalAdmin;

  protected boolean dashboardAdmin;

  protected boolean countryAdmin;

  protected boolean regionalManager;

  protected boolean districtManager;

  protected String regionList;

  protected String districtList;

  protected boolean linerGuideUser;

  protected boolean serviceTechnician;

  protected LanguageRestModel language;
  protected CountryRestModel country;
  protected DealershipRestModel dealership;
  protected List<UserRoleRestModel> userRoles;
  protected ActivityStatusRestModel status;
  /**
   * The no-argument constructor leaves this as an empty list, but the all-arguments constructor
   * replaces it with the passed list, even null.
   */
  protected List<UserSupplierRestModel> suppliers = new ArrayList<>();


}
