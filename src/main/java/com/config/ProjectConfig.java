package com.config;

/**
 * 存放项目文件的配置，比如Jinli,Oppo项目
 */
public class ProjectConfig {
	
	//是否展示Jinli, 默认false
	public static boolean PROJECT_FOR_JINLI = false;
	
	//是否展示Oppo, 默认true
	public static boolean PROJECT_FOR_OPPO = true;
	
	//是否展示一般应用版本 ，默认true
	public static boolean PROJECT_FOR_NORMAL = true;
	
	//是否显示开机logo, 默认true
	public static boolean IS_DISPLAY_LOGO = true;

}
