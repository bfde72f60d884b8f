/*
 * Keeps the main command connection on the main port and exchanges "mess" text commands over it.
 * To send a file or a stream it reads the data fully into memory and creates an ONACStreamClient.
 * That client connects to the same address on the stream port and carries the data in blocks. Its
 * events go through an anonymous listener that forwards them to this client's ONACCListener, with
 * this command client as the source. The command connection itself never carries the data.
 */
package ru.prilazo.client2;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Командный клиент. <br>
 * Общие команды протокола рассмотрены в классе ONACBaseClient
 */
public class ONACommandClient extends ONACBaseClient {

	//========================= команды протокола =========================
	/**
	 * Посылается при получении нового сообщения
	 */
	public static final String COMMAND_MESSAGE			= "mess";

	//========================= конструкторы клиентов =========================
	/**
	 * Создает класс под серверное подключение сокет клиенту
	 * @param pName логическое имя клиента	
	 * @param pSocket ссылка на сокет
	 * @param pConnectionListener событие 
	 */
	public ONACommandClient(String pName, Socket pSocket, ONACListeners.ONABCListener pConnectionListener) {
		// Server-side client around an already accepted socket; the life cycle starts immediately.
		super(pName, pSocket, pConnectionListener);
		startLiveCycle();
	}
	
	/**
	 * Для клиента
	 * @param pName логическое имя
	 * @param pAddress адрес сервера
	 * @param pListener событие
	 */
	public ONACommandClient(String pName, String pAddress, ONACListeners.ONACCListener pListener){
		super(pName, pAddress, pListener);
		startLiveCycle();
	}

	//========================= функции соединения =========================

	/**
	 * ВНУТРЕНЯЯ фунция<br>
	 * Подключение клиента к серверу/
	 */
	@Override
	protected final boolean checkConnection() {
		boolean connected = false;
		try{
			// On failure the client is disconnected first and the error then reported, and false
			// tells the life cycle the connection was not made.
			mClient.connect(new InetSocketAddress(mAddress, ONAClientFactory.MAIN_PORT), 10000);
			connected = mClient.isConnected();
		}catch(IOException err){
			Disconnect(err.getMessage());
			doError(err.getMessage());
		}
		return connected;
	}

	/**
	 * Nothing is sent on connecting; unlike the stream client, no start command is needed here.
	 */
	@Override
	protected void connectionIsEstablished() {
		
	}

	//========================= функции приема данных от сервера =========================
	
	/**
	 * ВНУТРЕНЯЯ фунция<br>
	 * Получено сообщение с сервера <br>
	 * команды {@link #sendMessage(String)}
	 * @param pMessage текст сообщения
	 */
	protected void doReceiveMessage(String pMessage){
		if(mBaseListener != null)
			((ONACListeners.ONACCListener)mBaseListener).onReceiveMessage(pMessage, this);
	}

	//========================= обработка команд приходящих с сервера =========================
	
	@Override
	protected void onDisconnected(String pReason) {
	}

	/**
	 * Функция проверяет входящие команды с сервера {@link ONACBaseClient#onReaded(String, String)}<br>
	 * {@link #COMMAND_MESSAGE} - посылается при получении нового сообщения от сервера<br>
	 * @see ONACBaseClient#onReaded(String, String)
	 */
	@Override
	protected boolean onReaded(String pCommand, String pCommandData) throws IOException {
		boolean processed = true;
		// Only "mess" is handled; any other command returns false as unprocessed.
		if(pCommand.equalsIgnoreCase(COMMAND_MESSAGE)){
			doReceiveMessage(pCommandData);
		}else{ 
			processed = false;
		}
		return processed;
	}
	
	/**
	 * Команда для отправки текстового сообщения
	 * @param pMessage текст сообщения для отправки
	 */
	public final void sendMessage(String pMessage){
		sendCommand(COMMAND_MESSAGE, pMessage);
	}
	
	/**
	 * Посылаем файл
	 * @param pFile файл для отправки
	 */
	public final void sendFile(File pFile){
		try {
			// The whole file is held in memory, and its length becomes the announced stream size.
			byte[] buffer = new byte[(int) pFile.length()];
			try (InputStream is = new FileInputStream(pFile)) {
				is.read(buffer);
			}
			// The transfer client starts connecting from its own constructor, so the listener
			// receives a transfer that is already running.
			ONACStreamClient transfer = getStreamClient(true, pFile.getName(), buffer);
			if(mBaseListener != null)
				((ONACListeners.ONACCListener)mBaseListener).onStartSendFile(transfer, this);
		} catch (IOException err) {
			doError(err.getMessage());
		}
	}
	
	/**
	 * Отправить поток данных
	 * @param pStreamTag таг блока данных
	 * @param pStream поток, из которого читаются данные
	 * @param pSize размер данных
	 */
	public final void sendStream(String pStreamTag, InputStream pStream, int pSize){
		try {
			byte[] buffer = new byte[pSize];
			
			// readFully needs exactly pSize bytes; a shorter stream raises an IOException, which
			// is reported through doError, and no transfer is created.
			new DataInputStream(pStream).readFully(buffer);
			// false makes the transfer announce itself with the stream command rather than the
			// file command.
			ONACStreamClient transfer = getStreamClient(false, pStreamTag, buffer);
			if(mBaseListener != null)
				((ONACListeners.ONACCListener)mBaseListener).onStartSendStream(transfer, this);
		} catch (IOException err) {
			doError(err.getMessage());
		}
	}
	
	/**
	 * Создает клиента для отправки данных, события которого передаются слушателю этого клиента
	 * @param pIsFile признак файла
	 * @param pStreamTag имя потока
	 * @param pData данные для отправки
	 * @return клиент для передачи данных
	 */
	private ONACStreamClient getStreamClient(boolean pIsFile, String pStreamTag, byte[] pData){
		final ONACommandClient client = this;
		// The transfer is named after this client with the "ft_" prefix, and its size is the data
		// length, so it never reads past the array.
		return new ONACStreamClient("ft_"+mClientName, mAddress, new ONACListeners.ONASCListener() {
			@Override
			public void onStartReceiveStream(String pStreamTag, int pSize, ONACStreamClient pSender) {
				if(mBaseListener != null)
					((ONACListeners.ONACCListener)mBaseListener).onStartReciveData(pSender, client);
			}
			
			@Override
			public void onStartReceiveFile(String pFileName, int pSize, ONACStreamClient pSender) {
				if(mBaseListener != null)
					((ONACListeners.ONACCListener)mBaseListener).onStartReciveData(pSender, client);
			}
			
			@Override
			public void onReceiveCommand(String pCommand, String pCommandValue, ONACBaseClient pSender) {
			}
			
			@Override
			public void onProgressSendReceiveStream(String pStreamTag, int pSize, int pSizeDone,
					ONACStreamClient pSender) {
				if(mBaseListener != null)
					((ONACListeners.ONACCListener)mBaseListener).onProgressReciveData(pSender, pSize, pSizeDone, client);
			}
			
			@Override
			public void onProgressSendReceiveFile(String pFileName, int pSize, int pSizeDone, ONACStreamClient pSender) {
				if(mBaseListener != null)
					((ONACListeners.ONACCListener)mBaseListener).onProgressReciveData(pSender, pSize, pSizeDone, client);
			}
			
			@Override
			public void onEstablishedConnection(ONACBaseClient pSender) {
			}
			
			@Override
			public void onError(String pErrorText, ONACBaseClient pSender) {
				// Transfer errors are reported through this client's own error path, with both
				// names put in front of the text so the failing transfer can be told apart.
				doError(getName()+"("+pSender.getName()+") "+pErrorText);
			}
			
			@Override
			public void onDoneSendReceiveStream(String pStreamTag, byte[] pData, ONACStreamClient pSender) {
				if(mBaseListener != null)
					((ONACListeners.ONACCListener)mBaseListener).onDoneReciveData(pSender, pData, client);
			}
			
			@Override
			public void onDoneSendReceiveFile(String pFileName, byte[] pData, ONACStreamClient pSender) {
				if(mBaseListener != null)
					((ONACListeners.ONACCListener)mBaseListener).onDoneReciveData(pSender, pData, client);
			}
			
			@Override
			public void onDisconnect(String pReason, ONACBaseClient pSender) {
			}
			
			@Override
			public void onConnect(ONACBaseClient pSender) {
			}
			
			@Override
			public void onCancelReceiveStream(String pReason, ONACStreamClient pSender) {
				if(mBaseListener != null)
					((ONACListeners.ONACCListener)mBaseListener).onCancelReciveData(pSender, pReason, client);
			}
			
			@Override
			public void onCancelReceiveFile(String pReason, ONACStreamClient pSender) {
				if(mBaseListener != null)
					((ONACListeners.ONACCListener)mBaseListener).onCancelReciveData(pSender, pReason, client);
			}
			
			@Override
			public void onAcceptReceiveStream(ONACStreamClient pSender) {
				// Both the file and stream variants of start, progress, done, cancel and accept
				// map to one shared callback each, so the listener tells them apart through
				// pSender.isFile().
				if(mBaseListener != null)
					((ONACListeners.ONACCListener)mBaseListener).onAcceptReciveData(pSender, client);
			}
			
			@Override
			public void onAcceptReceiveFile(ONACStreamClient pSender) {
				if(mBaseListener != null)
					((ONACListeners.ONACCListener)mBaseListener).onAcceptReciveData(pSender, client);
			}
		}, pIsFile, pStreamTag, pData.length, pData);
	}

}
