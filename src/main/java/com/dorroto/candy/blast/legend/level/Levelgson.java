/*
 * Plain Gson target for a level JSON file. Its field initializers supply the defaults for missing
 * keys, such as num 50 and ballNum 0, and toString prints every field in declaration order.
 */
package com.dorroto.candy.blast.legend.level;

import com.mivinia.common.Point;

public class Levelgson {

    public int popNum = 5;
    public int speed = 50;
    public int num = 50;
    public Point[] pos;
    public int shootType = 0;
    /**
     * 小球的个数
     */
    public int ballNum;

    /***
     * 划线
     */
    public Point[] rail1;
    public Point[] rail2;


    @Override
    public String toString() {
        return "Levelgson:" + popNum + ',' + speed + ',' + num + ',' + pos + ',' + shootType + ',' + ballNum + ',' + rail1 + ',' + rail2;
    }
}
