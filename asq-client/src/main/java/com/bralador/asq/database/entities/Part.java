/*
 * Part catalogue entry holding an article number, modification number, status, four service flags,
 * a short name and the list of PartPart links to its child parts; translationKeyId and name come
 * from AbstractTranslatableEntity. Lombok generates the accessors and the no-argument constructor,
 * and equality and hash code depend on partId alone.
 */
package com.bralador.asq.database.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@EqualsAndHashCode(of = "partId")
@NoArgsConstructor
public class Part extends AbstractTranslatableEntity implements Serializable {

    private static final long serialVersionUID = 789919402641358702L;

    private Long partId;
    private String partArticleNumber;
    private Integer partModificationNum;
    private Integer partStatus;
    private boolean serviceKit;
    private boolean advisoryTechnicalService;
    private boolean advisoryContractService;
    private boolean digitalService;
    private String shortName;
    /**
     * Starts as an empty list under both constructors, so links can be added without a null check;
     * neither constructor fills it.
     */
    private List<PartPart> children = new ArrayList<>();

    /**
     * Sets the scalar fields, including the inherited translationKeyId; name is not set here and
     * children stays empty.
     */
    public Part(Long partId,
                Long translationKeyId,
                String partArticleNumber,
                Integer partModificationNum,
                Integer partStatus,
                boolean serviceKit,
                boolean advisoryTechnicalService,
                boolean advisoryContractService,
                boolean digitalService,
                String shortName) {
        this.partId = partId;
        this.translationKeyId = translationKeyId;
        this.partArticleNumber = partArticleNumber;
        this.partModificationNum = partModificationNum;
        this.partStatus = partStatus;
        this.serviceKit = serviceKit;
        this.advisoryTechnicalService = advisoryTechnicalService;
        this.advisoryContractService = advisoryContractService;
        this.digitalService = digitalService;
        this.shortName = shortName;
    }

    @Override
    public String toString() {
        // Leaves out partStatus; children print through PartPart's Lombok-generated toString,
        // which shows the two ids and the quantity.
        return "Part{" +
                "partId=" + partId +
                ", translationKeyId=" + translationKeyId +
                ", partArticleNumber=" + partArticleNumber +
                ", partModificationNum=" + partModificationNum +
                ", name=" + name +
                ", serviceKit=" + serviceKit +
                ", advisoryTechnicalService=" + advisoryTechnicalService +
                ", advisoryContractService=" + advisoryContractService +
                ", digitalService=" + digitalService +
                ", shortName=" + shortName +
                ", children=" + children +
                '}';
    }
}
