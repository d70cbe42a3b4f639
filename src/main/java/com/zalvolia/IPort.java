/*
 * Defines the common contract for the Bluetooth, WiFi, serial and USB operators. Each operator
 * overrides only the OpenPort overload it supports, and the defaults report failure for the
 * others.
 */
package com.zalvolia;

import android.hardware.usb.UsbDevice;

import java.util.Arrays;

/**
 * 打印机端口：PrinterHelper 通过它打开、写入、读取和关闭连接
 */
public interface IPort {

	/**
	 * 打开蓝牙端口，成功返回 0，失败返回负数
	 */
	default int OpenPort(String address) {
		return -1;
	}

	/**
	 * 打开 WiFi（主机，端口）或串口（设备节点，波特率）
	 */
	default boolean OpenPort(String address, String parameter) {
		return false;
	}

	/**
	 * 打开 USB 端口
	 */
	default boolean OpenPort(UsbDevice device) {
		return false;
	}

	boolean ClosePort();

	/**
	 * 写数据，返回写入的字节数，无法写入时返回 -1
	 */
	int WriteData(byte[] data);

	default int WriteData(byte[] data, int length) {
		// Arrays.copyOf keeps the first length bytes and pads with zeros when length exceeds
		// data.length.
		return WriteData(Arrays.copyOf(data, length));
	}

	/**
	 * 读数据，timeoutMs 内没有数据时返回空数组
	 */
	byte[] ReadData(int timeoutMs);
}
