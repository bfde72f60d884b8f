package ru.prilazo.client2;

/**
 * Порты для подключения клиентов к серверу.
 */

public class ONAClientFactory {
	
	/**
	 * Основной порт приложения.
	 */
	public static final int MAIN_PORT 	= 8550;
	/**
	 * Порт для потоков ввода/вывода
	 */
	public static final int STREAM_PORT	= 8556;

}
