/*
 * Plain holder for one video's id, duration, size, title and file path.
 */
package com.dornelio.fasttao.bean;

public class VideoEntity {
    public int ID ;
    public int duration; //时长
    public int size; //大小
    public String title;
    public String filePath;
}
