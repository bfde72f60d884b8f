/*
 * Groups the callback interfaces for the network clients. ONABCListener carries the base
 * connection events that ONACBaseClient fires, and the two sub-interfaces add transfer events for
 * client-to-client and client-server links.
 */
package ru.prilazo.client2;

public final class ONACListeners {
	
	/**
	* Базовый интерфейс слушателя соединения
	* */
	public interface ONABCListener {
		
		
		/**
		 * Called from doError with an exception message, which may be null, after I/O failures
		 * while connecting, sending, disconnecting or in the live loop.
		 */
		public abstract void onError(String pErrorMessage, ONACBaseClient pClient);
		
		/**
		 * Fired once the socket streams exist and this side's name has been sent, before the peer
		 * has identified itself.
		 */
		public abstract void onEstablishedConnection(ONACBaseClient pClient);
		
		/**
		 * Fired when the peer's conname command first arrives and the client becomes online.
		 */
		public abstract void onConnect(ONACBaseClient pClient);
		
		/**
		 * Fired after the socket is closed and the client's own onDisconnected has run, with the
		 * reason sent by the peer or given locally.
		 */
		public abstract void onDisconnect(String pReason, ONACBaseClient pClient);
		
		/**
		 * Receives commands that are not built in and that the subclass's onReaded did not claim.
		 */
		public abstract void onReceiveCommand(String pCommand, String pCommandValue, ONACBaseClient pClient);
		
	}
	
	/**
	* Клиен-клиентское соединение
	* */
	public interface ONACCListener extends ONABCListener {
		
		
		public abstract void onStartSendFile(ONACStreamClient pClient, ONACommandClient pCommandClient);
		
		
		public abstract void onStartReciveData(ONACStreamClient pClient, ONACommandClient pCommandClient);
		
		
		public abstract void onCancelReciveData(ONACStreamClient pClient, String pMessage, ONACommandClient pCommandClient);
		
		
		public abstract void onProgressReciveData(ONACStreamClient pClient, int pPosition, int pTotalSize, ONACommandClient pCommandClient);
		
		
		public abstract void onDoneReciveData(ONACStreamClient pClient, byte[] pData, ONACommandClient pCommandClient);
		
		
		public abstract void onReceiveMessage(String pText, ONACommandClient pCommandClient);
		
		
		public abstract void onAcceptReciveData(ONACStreamClient pClient, ONACommandClient pCommandClient);

		
		public abstract void onStartSendStream(ONACStreamClient pClient, ONACommandClient pCommandClient);

		
	}
	
	/**
	* Слушатель сторн клента-сервера
	* */
	public interface ONASCListener extends ONABCListener {
		
		
		public abstract void onStartReceiveStream(String pStreamName, int pTotalBytes, ONACStreamClient pClient);


		
		public abstract void onStartReceiveFile(String pFileName, int pTotalBytes, ONACStreamClient pClient);


		
		public abstract void onCancelReceiveFile(String pFileName, ONACStreamClient pClient);


		
		public abstract void onCancelReceiveStream(String pStreamName, ONACStreamClient pClient);


		
		public abstract void onProgressSendReceiveFile(String pFileName, int pPosition, int pTotalBytes, ONACStreamClient pClient);


		
		public abstract void onProgressSendReceiveStream(String pStreamName, int pPosition, int pTotalBytes, ONACStreamClient pClient);


		
		public abstract void onDoneSendReceiveFile(String pFileName, byte[] pBytes, ONACStreamClient pClient);


		
		public abstract void onDoneSendReceiveStream(String pStreamName, byte[] pBytes, ONACStreamClient pClient);
		
		
		public abstract void onAcceptReceiveStream(ONACStreamClient pClient);

		
		public abstract void onAcceptReceiveFile(ONACStreamClient pClient);
		
		
	}
	
}
