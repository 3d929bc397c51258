/*
 * Holds one barn record's ids next to one address record's ids, each side carrying its own user
 * and team id. The constructor fills all seven fields at once, each field then has a plain getter
 * and setter, and toString prints every field in declaration order. The object is mutable and
 * keeps no rules between fields.
 */
package com.bralador.asq.database.liquibase.entity;

public class BarnByTeamAddressEntity {

  private long barnId;
  /**
   * The only reference-typed field, so it alone can be null; toString then prints the text null.
   */
  private String barnInstallationId;
  private long barnUserId;
  private long barnTeamId;
  private long addressId;
  private long addressUserId;
  private long addressTeamId;

  /**
   * Arguments are positional and the last five are all long, so swapped ids compile without
   * complaint.
   */
  public BarnByTeamAddressEntity(
      long barnId,
      String barnInstallationId,
      long barnUserId,
      long barnTeamId,
      long addressId,
      long addressUserId,
      long addressTeamId) {
    this.barnId = barnId;
    this.barnInstallationId = barnInstallationId;
// Setters store any value unchecked, including zero or negative ids.
this.barnUserId = barnUserId; this.barnTeamId = barnTeamId; this.addressId = addressId; this.addressUserId = addressUserId; this.addressTeamId = addressTeamId; } public long getBarnId() { return barnId; } public void setBarnId(long barnId) { this.barnId = barnId; } public String getBarnInstallationId() { return barnInstallationId; } public void setBarnInstallationId(String barnInstallationId) { this.barnInstallationId = barnInstallationId; } public long getBarnUserId() { return barnUserId; } public void setBarnUserId(long barnUserId) { this.barnUserId = barnUserId; } public long getBarnTeamId() { return barnTeamId; } public void setBarnTeamId(long barnTeamId) { this.barnTeamId = barnTeamId; } public long getAddressId() { return addressId; } public void setAddressId(long addressId) { this.addressId = addressId; } public long getAddressUserId() { return addressUserId; } public void setAddressUserId(long addressUserId) { this.addressUserId = addressUserId; } public long getAddressTeamId() { return addressTeamId; } public void setAddressTeamId(long addressTeamId) { this.addressTeamId = addressTeamId; } @Override public String toString() { return "BarnByTeamAddressEntity{" + "barnId=" + barnId + ", barnInstallationId=" + barnInstallationId + ", barnUserId=" + barnUserId + ", barnTeamId=" + barnTeamId + ", addressId=" + addressId + ", addressUserId=" + addressUserId + ", addressTeamId=" + addressTeamId + '}'; } }
