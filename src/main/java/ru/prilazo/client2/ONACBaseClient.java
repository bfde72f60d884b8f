package ru.prilazo.client2;

import java.io.IOException;
import java.net.Socket;

import ru.prilazo.stream.ONInputStream;
import ru.prilazo.stream.ONOutputStream;

/**
 * Every message on the wire is two strings, the command key followed by its value.
 */
public abstract class ONACBaseClient {
	
	/**
	 * The echo probe goes out as "echo" and "connection". The receiver joins them with "::" to
	 * match this constant.
	 */
	public static final  String           COMMAND_ECHO_CONNECTION = "echo::connection";
	
	public static final  String           COMMAND_CONNECTION_NAME = "conname";
	
	public static final  String           COMMAND_REMOTE_DISCONNECT = "discon";
	
	public static final  String           COMMAND_EMPTY_COMMAND = "!";
	
	
	protected ONACListeners.ONABCListener mBaseListener;
	
	
	private   boolean                     mOnline;
	
	private   boolean                     mConnected;
	
	protected String                      mClientName;
	
	protected String                      mName;
	
	protected String                      mAddress;
	
	protected ONInputStream               mInputStream;
	
	protected ONOutputStream              mOutputStream;
	
	protected Socket                      mClient;
	
	private   int                         mTimeOut;
	
	
	/**
	 * The socket starts unconnected. The live thread keeps recreating it until checkConnection
	 * reports a connection.
	 */
	public ONACBaseClient(String pClientName, String pAddress, ONACListeners.ONABCListener pConnectionListener) {
		mClientName = pClientName;
		mName = null;
		mAddress = pAddress;
		mOnline = false;
		mConnected = false;
		mBaseListener = pConnectionListener;
		mClient = new Socket();
	}
	
	
	/**
	 * For an accepted socket, the streams are opened and the name is sent before the live thread
	 * starts.
	 */
	public ONACBaseClient(String pClientName, Socket pClient, ONACListeners.ONABCListener pConnectionListener) {
		mClientName = pClientName;
		mName = null;
		mAddress = pClient.getInetAddress().getHostAddress();
		mOnline = false;
		mConnected = false;
		mClient = pClient;
		mBaseListener = pConnectionListener;
		doConnectionIsEstablished();
	}
	
	
	/**
	 * Each subclass constructor calls this last, so the live thread sees the subclass's fields set.
	 */
	protected final void startLiveCycle() {
		mLiveCycle.start();
	}
	
	
	/**
	* Проверка соединения
	* 
	* @return (boolean) True - соединение установлено
	* */
	protected abstract boolean checkConnection(); 


	
	/**
	* Событие - соединение установлено
	* */
	protected abstract void connectionIsEstablished();


	
	/**
	* Событие получения данных
	* 
	* @param pCommand (String) - ключ команды
	* @param pCommandValue (String) - значение
	* @return (boolean) Returns true if the command was processed
	* */
	protected abstract boolean onReaded(String pCommand, String pCommandValue) throws IOException;


	
	/**
	* Событие клиент парвильно отключился 
	* 
	* @param pReason (String) - причина отключения
	* */
	protected abstract void onDisconnected(String pReason);


	
	public final boolean isOnline() {
		return mOnline;
	}
	
	
	public final boolean isConnected() {
		return mConnected;
	}
	
	
	/**
	* Getting a client name (if the client has already passed it, otherwise is null) 
	* 
	* @return (String) User Name
	* */
	public final String getName() {
		return mName;
	}
	
	
	/**
	 * Setting client name
	 * 
	 * @param pName (String) - To change the client to the name you want to
	 * */
	public void setName(String pName) {
		mName = pName;
	}
	
	
	/**
	* Getting input stream for reading data from another computer 
	* 
	* @return (ONInputStream) current stream
	* */
	public final ONInputStream getInput() {
		return mInputStream;
	}
	
	
	/**
	* Getting the stream to send data to another computer 
	* 
	* @return (ONOutputStream) current stream
	* */
	public final ONOutputStream getOutput() {
		return mOutputStream;
	}
	
	
	private void doConnectionIsEstablished() {
		try {
			mConnected = true;
			mInputStream = new ONInputStream(mClient.getInputStream());
			mOutputStream = new ONOutputStream(mClient.getOutputStream());
			mOutputStream.flush();
			
			// Handshake order: our name goes to the peer first, then the subclass hook runs, then
			// the listener is notified.
			sendCommand(ONACBaseClient.COMMAND_CONNECTION_NAME, mClientName);
			connectionIsEstablished();
			
			if (mBaseListener != null) mBaseListener.onEstablishedConnection(this);
		} catch (IOException e) {
			doError(e.getMessage());
		}
	}


	
	/**
	 * Runs when the peer's name first arrives, and from then on isOnline() is true.
	 */
	protected final void connect() {
		mOnline = true;
		mConnected = true;
		
		if (mBaseListener != null) mBaseListener.onConnect(this);
	}
	
	
	private void doDisconnect(String pReason) {
		// The mConnected guard makes a repeated disconnect a no-op. The flags are cleared and the
		// thread is interrupted before the socket closes, so the loop stops reading. If a shutdown
		// call throws, onDisconnected is not called.
		if (mConnected) {
			try {
				mOnline = false;
				mConnected = false;
				mLiveCycle.interrupt();
				
				mClient.shutdownInput();
				mClient.shutdownOutput();
				mClient.close();
				
				onDisconnected(pReason);
				if (mBaseListener != null) mBaseListener.onDisconnect(pReason, this);
				
			} catch (IOException e) {
				e.printStackTrace();
				doError(e.getMessage());
			}
		}
	}
	
	
	/** 
	 * Disconnecting with the given reason
	 * @param pReason (String) Указание причины разравыва соединения
	 * */
	public void Disconnect(String pReason) {
		doDisconnect(pReason);
	}
	
	/** 
	* For one-click disconnection from the user from a remote computer
	* */
	public final void Disconnect() {
		// The peer is told first so it can run its own disconnect with this reason before our
		// socket closes.
		sendCommand(ONACBaseClient.COMMAND_REMOTE_DISCONNECT, "Disconnect by user");
		doDisconnect("Disconnect by user");
	}
	
	
	/** 
	* Sending Command
	* 
	* @param pCommand (String) - Command key
	* @param pCommandValue(String) - Value Commands
	* */
	public final synchronized void sendCommand(String pCommand, String pCommandValue) {
		// Commands are silently dropped while not connected.
		if (isConnected())
			try {
				mOutputStream.writeString(pCommand);
				mOutputStream.writeString(pCommandValue);
				mOutputStream.flush();
			} catch (IOException e) {
				doError(e.getMessage());
			}
	}


	
	protected final void doError(String pErrorText) {
		if (mBaseListener != null) mBaseListener.onError(pErrorText, this);
	}
	
	
	protected void doReceiveCommand(String pCommand, String pCommandValue) {
		if (mBaseListener != null) mBaseListener.onReceiveCommand(pCommand, pCommandValue, this);
	}

	
	private void doLiveIteration() throws IOException {
		String Command = mInputStream.readString();
		String CommandData = mInputStream.readString();
		
		parseReaded(Command, CommandData);	
	}


	private void parseReaded(String pCommand, String pCommandData) throws IOException {
		// Built-in commands are matched first, ignoring case. The subclass sees only the rest, and
		// anything it does not handle goes to the listener.
		if (pCommand.equalsIgnoreCase(ONACBaseClient.COMMAND_EMPTY_COMMAND)) {
			// Пустая команда - ничего не делаем
		} else if (pCommand.equalsIgnoreCase(ONACBaseClient.COMMAND_REMOTE_DISCONNECT)) {
			doDisconnect(pCommandData);
		} else if ((pCommand + "::" + pCommandData).equalsIgnoreCase(ONACBaseClient.COMMAND_ECHO_CONNECTION)) {
			sendCommand(ONACBaseClient.COMMAND_EMPTY_COMMAND, "i'm alive");
		} else if (pCommand.equalsIgnoreCase(ONACBaseClient.COMMAND_CONNECTION_NAME)) {
			setName(pCommandData);
			if (!isOnline()) connect();
		} else if (!onReaded(pCommand, pCommandData)) {
			doReceiveCommand(pCommand, pCommandData);
		}
	}
	
	
	/**
	 * True while an echo probe has been sent and no data has arrived since.
	 */
	private boolean canCheckConnect = false;
	
	
	// Циклическая операция по прослушке соединения
	private Thread mLiveCycle = new Thread() {
		@Override
		public void run() {
			while (!isInterrupted()) {
				try {
					if ((mClient != null) && mClient.isConnected()) {
						// Проверяем наличие данных
						if (mInputStream.canRead()) {
							mTimeOut = 0;
							// Any incoming data counts as a sign of life and cancels the pending
							// probe.
							canCheckConnect = false;
							doLiveIteration();
						} else {
							sleep(500);
							mTimeOut += 500;
							// mTimeOut grows by 500 per idle sleep, so it passes 3000 after 3.5 s.
							// The first silent 3.5 s sends a probe, and a second silent 3.5 s
							// disconnects, about 7 s in all.
							if (mTimeOut > 3000) {
								mTimeOut = 0;
								
								// Эхо-запрос уже отправлялся и ответа нет - разрываем соединение
								if (canCheckConnect)
									doDisconnect("Disconnecting because the connection is lost");
								else {
									canCheckConnect = true;
									sendCommand("echo", "connection");
								}
							}
						}
					} else if (checkConnection()) {
						// Если соединение инициировано нами и соединение установленно
						doConnectionIsEstablished();
					} else {
						// Если соединение не установленно, пересоздадим клиент и уснём на 5 секунд
						mClient = new Socket();
						// A failed outgoing connection is retried every 5 s on a fresh socket.
						sleep(5000);
					}
				} catch (IOException e) {
					// Errors are reported and the loop keeps running.
					doError(e.getMessage());
				} catch (InterruptedException e) {
					// Catching the interrupt clears it; set it again so the loop ends.
					interrupt();
					doError(e.getMessage());
				}
			}
		}
	};
}
