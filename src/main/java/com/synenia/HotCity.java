package com.synenia;

/**
 * Filled from the response's data list. city is later replaced by the local name.
 */
public class HotCity {

    public String cityId;//城市ID
    public String city;//城市名称
    public String provinceId;//城市所属省份ID
    public String province;//城市所属省份
    public String zip;//邮编
    public String areaId;//所属区县id
    public String area;//区县
    public String zipcodeId;
    public String code;
    
}
