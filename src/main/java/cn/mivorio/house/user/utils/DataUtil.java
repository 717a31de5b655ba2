/*
 * Strips every whitespace character, so "138 1234 5678" becomes "13812345678".
 */
package cn.mivorio.house.user.utils;

/**
 * 数据处理
 */
public class DataUtil {

    /** 去掉所有空白字符后的紧凑字符串 */
    public static String toDenseString(String str) {
        return str.replaceAll("\\s", "");
    }
}
