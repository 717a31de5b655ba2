/*
 * Serializable landlord record with id, real name, mobile and the landlord's houses.
 */
package cn.mivorio.house.user.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 房东信息，带其房屋列表
 */
public class LandlordInfo implements Serializable {

    private static final long serialVersionUID = 165402293260332224L;
    private String id;
    private String realname;
    private String mobile;
    private List<HouseInfo> houseList;

    public String getId() {
        return id;
    }

    public String getRealname() {
        return realname;
    }

    public String getMobile() {
        return mobile;
    }

    /**
     * Returns the stored list itself, not a copy; changes made through it alter this object.
     */
    public List<HouseInfo> getHouseList() {
        return houseList;
    }

}
