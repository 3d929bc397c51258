/*
 * Immutable pair of an access-right key and its display text, used as a combo box entry.
 */
package com.bralador.asq.client.ui.controller.team;

/**
 * Combo entry for a team member's access right. The name is the bundle key the rows compare
 * against, and toString gives the translated label.
 */
public class AccessRightWrapper
{
  private final String name;

  private final String text;

  public AccessRightWrapper(final String name, final String text)
  {
    this.name = name;
    this.text = text;
  }

  public String getName()
  {
    // Use this name for comparisons, not the displayed text.
    return name;
  }

  @Override
  public String toString()
  {
    return text;
  }
}
