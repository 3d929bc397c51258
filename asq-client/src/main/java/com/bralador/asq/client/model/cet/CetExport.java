/*
 * Maps the XML of a CET export onto nested classes for JAXB. The root holds one property list.
 * That list holds the top panel, any number of graphic area lists and the end panel, and each of
 * these is a list of type/value items. Field access means JAXB reads and writes the fields
 * directly, so no setters are needed and Lombok adds only getters.
 */
package com.bralador.asq.client.model.cet;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

/**
 * A CET project export as read by JAXB. The file looks like:
 *
 * <pre>
 * &lt;CetExport&gt;
 *   &lt;PropertyList&gt;
 *     &lt;TopPanelPropertyList&gt;
 *       &lt;DataItem type="ECLOUD_PROJECTNAME" value="..."/&gt;
 *     &lt;/TopPanelPropertyList&gt;
 *     &lt;GraphicAreaPropertyList&gt;&lt;DataItem type="..." value="..."/&gt;&lt;/GraphicAreaPropertyList&gt;
 *     &lt;EndPanelPropertyList&gt;&lt;DataItem type="..." value="..."/&gt;&lt;/EndPanelPropertyList&gt;
 *   &lt;/PropertyList&gt;
 * &lt;/CetExport&gt;
 * </pre>
 *
 * There may be any number of graphic area lists. A list without items yields an empty item list.
 */
@Getter
@XmlRootElement(name = "CetExport")
@XmlAccessorType(XmlAccessType.FIELD)
public class CetExport {

  /**
   * Null when the document has no PropertyList element.
   */
  @XmlElement(name = "PropertyList")
  private PropertyList propertyList;

  @Getter
  @XmlAccessorType(XmlAccessType.FIELD)
  public static class PropertyList {

    /**
     * Null when the TopPanelPropertyList element is absent.
     */
    @XmlElement(name = "TopPanelPropertyList")
    private TopPanelPropertyList topPanelPropertyList;

    /**
     * Each repeated GraphicAreaPropertyList element becomes one entry, in document order.
     */
    @XmlElement(name = "GraphicAreaPropertyList")
    private List<GraphicAreaPropertyList> graphicAreaPropertyLists = new ArrayList<>();

    /**
     * Null when the EndPanelPropertyList element is absent.
     */
    @XmlElement(name = "EndPanelPropertyList")
    private EndPanelPropertyList endPanelPropertyList;
  }

  @Getter
  @XmlAccessorType(XmlAccessType.FIELD)
  public static class TopPanelPropertyList {

    @XmlElement(name = "DataItem")
    private List<DataItem> items = new ArrayList<>();
  }

  @Getter
  @XmlAccessorType(XmlAccessType.FIELD)
  public static class GraphicAreaPropertyList {

    @XmlElement(name = "DataItem")
    private List<DataItem> items = new ArrayList<>();
  }

  @Getter
  @XmlAccessorType(XmlAccessType.FIELD)
  public static class EndPanelPropertyList {

    @XmlElement(name = "DataItem")
    private List<DataItem> items = new ArrayList<>();
  }

  /**
   * One property of the export: its type key (see DataItemTypeEnum) and its value.
   */
  @Getter
  @XmlAccessorType(XmlAccessType.FIELD)
  public static class DataItem {

    /**
     * Each attribute stays null when it is missing from the XML element.
     */
    @XmlAttribute(name = "type")
    private String type;

    @XmlAttribute(name = "value")
    private String value;
  }
}
