/*
 * Sends or receives one block of bytes over a separate socket on the stream port, as a file or as
 * a plain stream. The sending side connects, and connectionIsEstablished announces the tag and
 * size. The receiving side reads them in onReaded and waits for AcceptReceive, which allocates the
 * buffer and replies rec::accept. The sender then sends blocks of at most 8000 bytes. After each
 * block the receiver copies it and asks for the next, until the sender sends rec::done. Either
 * side may send rec.cancel. mState, mBufferData and mSendPosition are shared by this exchange and
 * reset or cleared at its edges.
 */
package ru.prilazo.client2;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Класс реализует клиента для передачи любого потока данных.<br>
 * 1. При отправки посылаем комманду {@link #COMMAND_START_RECEIVE_STREAM} или {@link #COMMAND_START_RECEIVE_FILE}
 *
 */

public class ONACStreamClient extends ONACBaseClient {

	// Команды потока "rec.*"
	/**
	 * Посылается получателю при принятие запроса приема файла
	 */
	public static final String COMMAND_START_RECEIVE_FILE		= "file";
	/**
	 * Посылаеться получателю при принятие запроса приема потока
	 */
	public static final String COMMAND_START_RECEIVE_STREAM		= "stream";
	/**
	 * <b>rec.</b>cancel - посылается при отмене передачи <br>
	 * Параметр - причина отмены
	 */
	public static final String COMMAND_CANCEL_RECEIVE	= "rec.cancel";
	/**
	 * <b>rec::</b>done - посылается при завершении передачи <br>
	 * БЕЗ параметров
	 */
	public static final String COMMAND_DONE				= "rec::done";
	/**
	 * <b>rec::</b>accept - посылается получатель при принятие данных от отправителья <br>
	 * БЕЗ параметров
	 */
	public static final String COMMAND_ACCEPT_RECEIVE_DATA = "rec::accept";
	/**
	 * <b>rec::</b>data - посылается отправителем при отправке данных <br>
	 * Входящий поток данных разбивается на блоки по 8000 байт
	 */
	public static final String COMMAND_RECEIVE_DATA		= "rec::data";
	/**
	 * <b>rec::</b>next - посылается получателем при получении блока отправителю, после чего отправитель шлет следующий блок данных
	 */
	public static final String COMMAND_RECEIVE_NEXT_BLOCK	= "rec::next";
	
	/**
	 * Состояние работы потока
	 */
	public static enum ClientState{
		/**
		 * The sender moves to WRITER_WAIT_ACCEPT after announcing. The receiver moves to
		 * READER_WAIT_ACCEPT, then to READER_READ_DATA after AcceptReceive. DONE and CANCELED end
		 * the transfer, and CancelReceive sends nothing once one of them is reached.
		 */
		NONE, READER_WAIT_ACCEPT, READER_READ_DATA, WRITER_WAIT_ACCEPT, WRITER_WRITE_DATA, DONE, CANCELED
	};
	
	// ================== параметры потока ==================
	private String mStreamTag = null;	// имя
	/**
	 * The total byte count announced by the sender and read by the receiver; it bounds both the
	 * block loop in doSendBlock and the buffer allocated in AcceptReceive.
	 */
	private int mStreamSize = 0;		// длинна
	/**
	 * On the sender this is the whole payload; on the receiver it is null until AcceptReceive
	 * allocates mStreamSize bytes, and it is set back to null on any cancel.
	 */
	private byte[] mBufferData = new byte[0];	// полученные данных
	private boolean mIsFile	= false;	// тип данных
	private boolean mSender	= false;	// отправитель/приемник
	private ClientState mState = ClientState.NONE;	// состояние потока
	// ================ состояние потока ================
	private int mSendPosition = 0;	// позиция отправления/приема частей данных
	
	// ================ конструкторы протока ================
	/**
	 * Создает поток для принятия данных и возвращает параметры
	 * @param pName имя клиента
	 * @param pSocket подсоединеный сокет к клиенту
	 * @param pConnectionListener событие поток
	 */
	public ONACStreamClient(String pName, Socket pSocket, ONACListeners.ONABCListener pConnectionListener){
		// Receiving role: the tag stays null, so connectionIsEstablished sends nothing and the
		// client waits for the peer's start command in onReaded.
		super(pName, pSocket, pConnectionListener);
		mStreamTag	= null;
		mStreamSize	= 0;
		mSender		= false;
		mBufferData = null;
		mIsFile		= false;
		startLiveCycle();
	}
	
	/**
	 * Создает поток для отправки данных
	 * @param pName имя клиента
	 * @param pAddress адрес сервера
	 * @param pConnectionListener событие потока
	 * @param pIsFile признак файла
	 * @param pStreamTag имя потока
	 * @param pStreamSize размер потока
	 * @param pStreamData данные которые надо отправить
	 */
	public ONACStreamClient(String pName, String pAddress, ONACListeners.ONASCListener pConnectionListener,
			boolean pIsFile, String pStreamTag, int pStreamSize, byte[] pStreamData){
		// Sending role: the non-null tag makes connectionIsEstablished announce the transfer, and
		// blocks are copied from pStreamData up to pStreamSize, so the size must not exceed the
		// array length.
		super(pName, pAddress, pConnectionListener);
		mStreamTag	= pStreamTag;
		mStreamSize	= pStreamSize;
		mSender		= true;
		mBufferData = pStreamData;
		mIsFile		= pIsFile;
		startLiveCycle();
	}
	
	public ONACStreamClient(String pName, String pAddress, ONACListeners.ONASCListener pConnectionListener){
		super(pName, pAddress, pConnectionListener);
		// The tag is an empty but non-null string, so connectionIsEstablished still sends a start
		// command, with size 0.
		mStreamTag	= "";
		mStreamSize	= 0;
		mSender		= false;
		mBufferData = null;
		mIsFile		= false;
		startLiveCycle();
	}
	
	public String getStreamtag(){
		return mStreamTag;
	}

	public int getSize() {
		return mStreamSize;
	}

	public boolean isFile() {
		return mIsFile;
	}

	public boolean isSender() {
		return mSender;
	}

	public ClientState getState() {
		return mState;
	}

	@Override
	protected boolean checkConnection() {
		boolean connected = false;
		try{
			// Connects to the stream port with a 10 second timeout; a failure is passed to doError
			// and false is returned.
			mClient.connect(new InetSocketAddress(mAddress, ONAClientFactory.STREAM_PORT), 10000);
			connected = mClient.isConnected();
		}catch(IOException err){
			doError(err.getMessage());
		}
		return connected;
	}

	/**
	 * ВНУТРЕННЯЯ функция<br>
	 * Посылает серверу комманду по загрузки данных {@link #COMMAND_START_RECEIVE_FILE} или
	 * {@link #COMMAND_START_RECEIVE_STREAM}
	 */
	@Override
	protected synchronized void connectionIsEstablished() {
		try{
			// The start command carries the tag as its data, and the size follows as a separate
			// integer, which the peer's onReaded reads right after the command.
			if(mStreamTag != null){
				sendCommand((mIsFile ? COMMAND_START_RECEIVE_FILE : COMMAND_START_RECEIVE_STREAM), mStreamTag);
				mOutputStream.writeInteger(mStreamSize);
				mOutputStream.flush();
				mState = ClientState.WRITER_WAIT_ACCEPT;
			}
		}catch(IOException err){
			doError(err.getMessage());
		}
	}
	
	/**
	 * Подготовка к получения файла,
	 * @param pFileName имя файла
	 * @param pSize размер файла
	 */
	private void doStartReceiveFile(String pFileName, int pSize){
		if(mSender){
			mState = ClientState.WRITER_WAIT_ACCEPT;
		}else{
			mState = ClientState.READER_WAIT_ACCEPT;
		}
		// The listener gets this client so it can answer with AcceptReceive, which only acts in
		// the READER_WAIT_ACCEPT state set just above.
		if(mBaseListener != null)
			((ONACListeners.ONASCListener)mBaseListener).onStartReceiveFile(pFileName, pSize, this);
	}

	/**
	 * Подготовка к получения потока,
	 * @param pStreamTag имя потока
	 * @param pSize размер потока
	 */
	private void doStartReceiveStream(String pStreamTag, int pSize){
		if(mSender){
			mState = ClientState.WRITER_WAIT_ACCEPT;
		}else{
			mState = ClientState.READER_WAIT_ACCEPT;
		}
		if(mBaseListener != null)
			((ONACListeners.ONASCListener)mBaseListener).onStartReceiveStream(pStreamTag, pSize, this);
	}
	
	/**
	 * Only notifies the listener; callers set the state, clear the buffer and send or disconnect
	 * themselves.
	 */
	private void doCancelReceive(String pReason){
		if(mBaseListener != null)
			if(mIsFile)
				((ONACListeners.ONASCListener)mBaseListener).onCancelReceiveFile(pReason, this);
			else
				((ONACListeners.ONASCListener)mBaseListener).onCancelReceiveStream(pReason, this);
	}

	private synchronized void doSendBlock(){
		if(mSender){
			try{
				// Example with size 20000: successive calls send 8000, 8000 and 4000 bytes, and
				// the fourth call finds 0 left and sends done; with size 0 the first call sends
				// done at once.
				int sendsize = mStreamSize - mSendPosition;
				if(sendsize <= 0){
					// Sent as command "rec" with data "done", which the peer's onReaded joins with
					// "::" into COMMAND_DONE; the same holds for "data", "next" and "accept".
					sendCommand("rec", "done");
					doDoneSendReceiveData();
				}else{
					sendsize = Math.min(8000, sendsize);
					byte[] buffer = new byte[sendsize];
					System.arraycopy(mBufferData, mSendPosition, buffer, 0, sendsize);
					mSendPosition += sendsize;
					sendCommand("rec", "data");
					mOutputStream.writeBytes(buffer);
					mOutputStream.flush();
					if(mBaseListener != null)
						if(mIsFile)
							((ONACListeners.ONASCListener)mBaseListener).onProgressSendReceiveFile(mStreamTag, mSendPosition, mStreamSize, this);
						else
							((ONACListeners.ONASCListener)mBaseListener).onProgressSendReceiveStream(mStreamTag, mSendPosition, mStreamSize, this);
				}
			}catch(IOException err){
				// CancelReceive runs before the state becomes CANCELED, because it only sends
				// rec.cancel to the peer while the state is still an active one.
				err.printStackTrace();
				CancelReceive("Transmission failed");
				mBufferData = null;
				mState = ClientState.CANCELED;
				doCancelReceive("Transmission failed");
				doError(err.getMessage());
			}
		}
	}
	
	private void doReadBlock(){
		if(!mSender){
			try{
				byte buffer[] = mInputStream.readBytes();
				// A block is refused when AcceptReceive has not allocated a buffer or when the
				// block would run past the announced size. For example, with size 10000 at
				// position 8000 a 3000-byte block is refused, and the refusal leads to the cancel
				// path below.
				if(mBufferData == null || buffer == null || buffer.length > mBufferData.length - mSendPosition)
					throw new IOException("Received block exceeds stream size");
				System.arraycopy(buffer, 0, mBufferData, mSendPosition, buffer.length);
				mSendPosition += buffer.length;
				if(mBaseListener != null)
					if(mIsFile)
						((ONACListeners.ONASCListener)mBaseListener).onProgressSendReceiveFile(mStreamTag, mSendPosition, mStreamSize, this);
					else
						((ONACListeners.ONASCListener)mBaseListener).onProgressSendReceiveStream(mStreamTag, mSendPosition, mStreamSize, this);
				// The sender only sends the next block after this request, so at most one block is
				// in flight at a time.
				sendCommand("rec", "next");
			}catch(IOException err){
				CancelReceive("Transmission failed");
				mBufferData = null;
				mState = ClientState.CANCELED;
				doCancelReceive("Transmission failed");
				doError(err.getMessage());
			}
		}
	}

	private void doDoneSendReceiveData(){
		// On the receiver the listener gets the assembled data and on the sender the original
		// payload; the connection is then closed, so one client carries one transfer.
		mState = ClientState.DONE;
		if(mBaseListener != null)
			if(mIsFile)
				((ONACListeners.ONASCListener)mBaseListener).onDoneSendReceiveFile(mStreamTag, mBufferData, this);
			else
				((ONACListeners.ONASCListener)mBaseListener).onDoneSendReceiveStream(mStreamTag, mBufferData, this);
		Disconnect("data transfer is completed");
	}

	/**
	 * Готов принять данные
	 */
	public final void AcceptReceive(){
		// Ignored unless a start command has arrived and nothing has been accepted yet, so
		// repeated calls do not reallocate or resend.
		if(mState == ClientState.READER_WAIT_ACCEPT){
			mSendPosition = 0;
			mBufferData = new byte[mStreamSize];
			sendCommand("rec", "accept");
			mState = ClientState.READER_READ_DATA;
		}
	}

	/**
	 * Отменяем прием/отправку данных
	 * @param pReason причина
	 */
	public final void CancelReceive(String pReason){
		// In NONE, DONE or CANCELED nothing is sent and the buffer is kept.
		switch(mState){
		case READER_WAIT_ACCEPT:
		case READER_READ_DATA:
		case WRITER_WAIT_ACCEPT:
		case WRITER_WRITE_DATA:
			sendCommand(COMMAND_CANCEL_RECEIVE, pReason);
			mBufferData = null;
			break;
		default:
			break;
		}
	}


	@Override
	protected void onDisconnected(String pReason) {
	}

	/**
	 * Обрабатываем команды отправки/приема файла/потока
	 */
	@Override
	protected boolean onReaded(String pCommand, String pCommandData) throws IOException {
		boolean processed = true;
		// Start and cancel commands are matched on the command alone, because their data is the
		// tag or the reason; the rec:: commands are matched on command and data joined with "::".
		String FullCommand = pCommand+"::"+pCommandData;
		if(pCommand.equalsIgnoreCase(COMMAND_START_RECEIVE_FILE)){
			mSender = false;
			mIsFile = true;
			// The size integer follows the start command on the stream and must be read here,
			// before any further command is parsed.
			mStreamSize = mInputStream.readInteger();
			if(mStreamSize < 0)
				throw new IOException("Invalid stream size");
			mStreamTag = pCommandData;
			doStartReceiveFile(mStreamTag, mStreamSize);
		}else if(pCommand.equalsIgnoreCase(COMMAND_START_RECEIVE_STREAM)){
			mSender = false;
			mIsFile = false;
			mStreamSize = mInputStream.readInteger();
			if(mStreamSize < 0)
				throw new IOException("Invalid stream size");
			mStreamTag = pCommandData;
			doStartReceiveStream(mStreamTag, mStreamSize);
		}else if(pCommand.equalsIgnoreCase(COMMAND_CANCEL_RECEIVE)){
			// A cancel from the peer ends the transfer here without echoing rec.cancel back, and
			// then closes the connection with the peer's reason.
			mBufferData = null;
			mState = ClientState.CANCELED;
			doCancelReceive(pCommandData);
			Disconnect(pCommandData);
		}else if(FullCommand.equalsIgnoreCase(COMMAND_ACCEPT_RECEIVE_DATA)){
			// The position is reset so sending always starts from the first byte of the payload.
			mSendPosition = 0;
			doSendBlock();
		}else if(FullCommand.equalsIgnoreCase(COMMAND_RECEIVE_DATA)){
			doReadBlock();
		}else if(FullCommand.equalsIgnoreCase(COMMAND_RECEIVE_NEXT_BLOCK)){
			doSendBlock();
		}else if(FullCommand.equalsIgnoreCase(COMMAND_DONE)){
			doDoneSendReceiveData();
		}else{
			processed = false;
		}
		return processed;
	}
	
}
