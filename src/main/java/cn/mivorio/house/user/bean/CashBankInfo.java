/*
 * Serializable holder that pairs an id and a name with a flag saying whether this entry is
 * currently chosen.
 */
package cn.mivorio.house.user.bean;

import java.io.Serializable;

public class CashBankInfo implements Serializable {

    private static final long serialVersionUID = 5750182274523079459L;
    public String id;
    public String name;
    public boolean isChoice;

    public CashBankInfo(String id, String name, boolean isChoice) {
        this.id = id;
        this.name = name;
        this.isChoice = isChoice;

    }

}
