/*
 * Holds one card's visibility flag and type code as plain ints on top of BaseInfo's fields,
 * reachable both as public fields and through getters and setters.
 */
package com.zensatix.common.function.editcard;

import com.zensatix.common.BaseInfo;

public class CardInfo extends BaseInfo {
    public int visibility;
    public int cardType;

    public int getVisibility() {
        return visibility;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    public int getCardType() {
        return cardType;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }
}
