/*
 * Serializable address of one house in string fields, from city and county down to village, house
 * and room, plus a type. It has getters only.
 */
package cn.mivorio.house.user.bean;

import java.io.Serializable;

/**
 * 房屋信息
 */
public class HouseInfo implements Serializable {

    private static final long serialVersionUID = 4968640445270479642L;
    private String cityName;
    private String countyName;
    private String villageName;
    private String houseName;
    private String roomName;
    /**
     * type is a code kept as text, not an enum.
     */
    private String type;

    public String getCityName() {
        return cityName;
    }

    public String getCountyName() {
        return countyName;
    }

    public String getVillageName() {
        return villageName;
    }

    public String getHouseName() {
        return houseName;
    }

    public String getRoomName() {
        return roomName;
    }

    public String getType() {
        return type;
    }

}
