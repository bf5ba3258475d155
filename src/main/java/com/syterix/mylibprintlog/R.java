package com.syterix.mylibprintlog;

/**
 * 资源文件定义类
 */
public final class R{
	private R(){}
}
