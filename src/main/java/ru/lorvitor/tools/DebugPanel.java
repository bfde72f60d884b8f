/*
 * Serves as a static, single-instance debug bridge between the running game and a remote debug
 * server. ReconnectLog first requests registration through AMSCore, and only when that completes
 * asynchronously does it store USERNAME and create the command client in the static mClient. The
 * client's listener then runs incoming commands: database dumps, raw SQL, resource cheats,
 * friend-map exports and item grants. The send helpers all read that same static client and do
 * nothing while it is null, so they have an effect only after a successful connection and before a
 * disconnect. getConstructionInformation is separate and formats a construction's price, income
 * and build data as indented text.
 */
package ru.lorvitor.tools;

import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.concurrent.Callable;

import ru.lorvitor.ams.AMSCore;
import ru.lorvitor.ams.AMSSimpleListener;
import ru.lorvitor.fairytale.GameActivity;
import ru.lorvitor.fairytale.GameG;
import ru.lorvitor.fairytale.GameLogger;
import ru.lorvitor.fairytale.gameinterface.GameFriendsToVisitsTools;
import ru.lorvitor.fairytale.gameinterface.GameHUD;
import ru.lorvitor.fairytale.gameinterface.GameInputController;
import ru.lorvitor.fairytale.gameinterface.GameUIMainAPI;
import ru.lorvitor.fairytale.player.GamePlayer;
import ru.lorvitor.fairytale.sql.DatabaseAPI;
import ru.lorvitor.fairytale.sql.DatabaseOpenHelper;
import ru.lorvitor.fairytale.sql.info.GameConstructionInfo;
import ru.lorvitor.fairytale.sql.info.GameItemInfo;
import ru.lorvitor.tools.services.GameLocalization;
import ru.prilazo.client2.ONACBaseClient;
import ru.prilazo.client2.ONACListeners;
import ru.prilazo.client2.ONACStreamClient;
import ru.prilazo.client2.ONACommandClient;

public class DebugPanel
{
	/**
	 * Filled from the registration result before the client is created, so onConnect can already
	 * send it with the ft_reg and ft_map commands.
	 */
	public static String USERNAME;
	/**
	 * Null until registration completes and reset to null on disconnect; every sender checks it
	 * first, so messages sent while it is null are silently dropped.
	 */
	static ONACommandClient mClient = null;
	
	private View mWindow;
	private TextView mBigText;
	private View mBigTextPanel;
	private TextView mDebugText;
	private LinearLayout mButtonsList;
		
	private static DebugPanel mInstance = null;
	
	/**
	 * Lazily creates the single instance; the constructor stores itself in mInstance, which is why
	 * the result of new is not assigned here.
	 */
	private static DebugPanel getInstance()
	{
		if(mInstance == null)
		{
			new DebugPanel();
		}
		return mInstance;
	}
	
	public static boolean isOpened()
	{
		return getInstance().mWindow.getVisibility() == View.VISIBLE;
	}
	
	public static ONACommandClient getClient() 
	{
		return mClient;
	}
	
	private DebugPanel()
	{
		mInstance = this;
	}
	
	public static void showDebugPanel()
	{
		getInstance().mWindow.setVisibility(View.VISIBLE);
	}
	
	public static void closeDebugPanel()
	{
		getInstance().mWindow.setVisibility(View.INVISIBLE);
	}
	
	public static void addDebugButton(String pCaption, final Callable<Void> pOnClick)
	{
	}
	
	public static void setDebugText(String pText)
	{
	}
	
	public static void setBigDebugText(String pText)
	{
	}
	
	/**
	 * Income and build sections print an "absent" line when their object is null. In the build
	 * item list, an ID of -1 marks an empty slot, and an ID with no database entry is reported
	 * together with its slot index.
	 */
	public static String getConstructionInformation(GameConstructionInfo pConstruction)
	{
		String result = "Постройка " + GameLocalization.getAlias(pConstruction.getName()) + "\n";
		result += "Цена\n";
		result += "\tМонеты: " + pConstruction.getCoins() + "\n";
		result += "\tРубины: " + pConstruction.getRubies() + "\n";
		result += "\tНаселение: " + pConstruction.getPopulation() + "\n";
		result += "\tМаксимальное количество: " + pConstruction.getCount() + "\n";
		
		result += "Прибыль:\n";
		if(pConstruction.getIncome() != null)
		{
			result += "\tМонеты: " + pConstruction.getIncome().getCoins() + "\n";
			result += "\tРубины: " + pConstruction.getIncome().getRubies() + "\n";
			result += "\tОпыт: " + pConstruction.getIncome().getExperience() + "\n";
			result += "\tСборов: " + pConstruction.getIncome().getCount() + "\n";
			result += "\tВремя: " + pConstruction.getIncome().getTime() + "\n";
			// A null lookup result, meaning no item exists for the income's item ID, is printed as
			// "absent" rather than failing.
			GameItemInfo itemInfo = DatabaseAPI.getGameItem(pConstruction.getIncome().getItem());
			if(itemInfo != null)
			{
				result += "\tПредмет: " + GameLocalization.getAlias(itemInfo.getName()) + "\n";
			}
			else
			{
				result += "\tПредмет: Отсутствует\n";
			}
		}
		else
		{
			result += "\tОтсутствует\n";
		}
		
		result += "Постройка:\n";
		if(pConstruction.getBuild() != null)
		{
			result += "\tМонеты: " + pConstruction.getBuild().getCoins() + "\n";
			result += "\tРубины: " + pConstruction.getBuild().getRubies() + "\n";
			result += "\tОпыт: " + pConstruction.getBuild().getExperience() + "\n";
			result += "\tМаксимальное население: " + pConstruction.getBuild().getPopulation() + "\n";
			result += "\tСказочность: " + pConstruction.getBuild().getFabulousness() + "\n";
			result += "\tВремя: " + pConstruction.getBuild().getTime() + "\n";
			result += "\tПредметы: " + "\n";
			// The printed number i is the slot position in the build item array, not the item ID;
			// for example, IDs {5, -1} give "0: <name of item 5>" and then an "absent" line.
			for(int i = 0; i < pConstruction.getBuild().getItemsID().length; i++)
			{
				if(pConstruction.getBuild().getItemsID()[i] == -1)
				{
					result += "\t\tОтсутствует\n";
				}
				else
				{
					GameItemInfo itemInfo = DatabaseAPI.getGameItem(pConstruction.getBuild().getItemsID()[i]);
					if(itemInfo != null)
					{
						result += "\t\t" + i + ": " +  GameLocalization.getAlias(itemInfo.getName()) + "\n";
					}
					else
					{
						result += "\t\t" + i + ": предмет с индексом " +  pConstruction.getBuild().getItemsID()[i] + " отсутствует";
					}
				}
			}
		}
		else
		{
			result += "\tОтсутствует\n";
		}
		
		return result;
	}

	public static void sendMessage(String pMessage)
	{
		if(mClient != null)
		{
			mClient.sendMessage(pMessage);
		}
	}
	
	public static void sendCommand(String pCommand, String pCommandValue)
	{
		if(mClient != null)
		{
			mClient.sendCommand(pCommand, pCommandValue);
		}
	}
	
	/**
	 * Dumps the ten user tables in this fixed order. Each call to getInsertsFromTable already
	 * sends its table's header and rows itself, and the string it returns is sent as one more db
	 * command afterwards.
	 */
	public static void sendUserDB()
	{
		if(mClient != null)
		{
			mClient.sendCommand("db", getInsertsFromTable("user_buildings"));
			mClient.sendCommand("db", getInsertsFromTable("user_collections"));
			mClient.sendCommand("db", getInsertsFromTable("user_items"));
			mClient.sendCommand("db", getInsertsFromTable("user_map"));
			mClient.sendCommand("db", getInsertsFromTable("user_modificators"));
			mClient.sendCommand("db", getInsertsFromTable("user_actions"));
			mClient.sendCommand("db", getInsertsFromTable("user_acts"));
			mClient.sendCommand("db", getInsertsFromTable("user_quests"));
			mClient.sendCommand("db", getInsertsFromTable("user_territory"));
			mClient.sendCommand("db", getInsertsFromTable("user_warehouse"));
		}
	}
	
	/**
	 * When a connection already exists, this only reports that fact. Otherwise registration runs
	 * asynchronously and mClient stays null until onComplete builds the client, so sends made
	 * right after this call are dropped.
	 */
	public static void ReconnectLog()
	{
		if(mClient != null && mClient.isConnected())
		{
			if(mInstance != null)
			{
				setDebugText("Соединение уже установленно");
			}
		}
		else
		{
			setDebugText("Установка соединения");
			AMSCore.getInstance(GameActivity.getInstance())
					.doRequestRegistration(new AMSSimpleListener()
					{
						@Override
						public void onError(Object pError)
						{
							GameLogger.e("Registration failed " + pError);
						}

						@Override
						public void onComplete(Object pResult)
						{
							// Assumes the registration result is a String; any other type throws
							// ClassCastException inside the callback.
							USERNAME = (String) pResult;
							mClient = new ONACommandClient("FairyTale (" + pResult + ")", "192.168.0.115", new ONACListeners.ONACCListener()
							{
								@Override
								public void onError(String pMessage, ONACBaseClient pSocket)
								{
								}

								@Override
								public void onDisconnect(String pMessage, ONACBaseClient pSocket)
								{
									setDebugText("Соединение разорванно");
									// Clearing the client makes the senders no-ops and lets the
									// next ReconnectLog start a fresh registration.
									mClient = null;
								}

								@Override
								public void onStartSendStream(ONACStreamClient pStream, ONACommandClient pSocket)
								{
								}

								@Override
								public void onStartSendFile(ONACStreamClient pStream, ONACommandClient pSocket)
								{
								}

								@Override
								public void onStartReciveData(ONACStreamClient pStream, ONACommandClient pSocket)
								{
								}

								@Override
								public void onReceiveMessage(String pMessage, ONACommandClient pSocket)
								{
									setDebugText(pMessage);
								}

								@Override
								public void onReceiveCommand(String pCommand, String pCommandValue, ONACBaseClient pSocket)
								{

									// Commands are matched case-insensitively by independent ifs
									// rather than else-ifs, so every branch is tested for each
									// incoming command.
									if(pCommand.equalsIgnoreCase("db") && pCommandValue.equalsIgnoreCase("user"))
									{
										sendUserDB();
									}
									
									// SQL from the debug server runs only in a debuggable build
									if(pCommand.equalsIgnoreCase("sql") && (GameActivity.getInstance().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
									{
										// The statement text runs exactly as received, and is then
										// echoed to the debug text.
										DatabaseOpenHelper.getInstance().getWritableDatabase().execSQL(pCommandValue);
										setDebugText(pCommandValue);
									}
									if(pCommand.equalsIgnoreCase("cheat"))
									{
										if(pCommandValue.equalsIgnoreCase("coins"))
										{
											GamePlayer.getInstance().getParameters().addCoins(100000);
										}
								
										if(pCommandValue.equalsIgnoreCase("rubies"))
										{
											GamePlayer.getInstance().getParameters().addRubies(100);
										}
								
										if(pCommandValue.equalsIgnoreCase("experience"))
										{
											GamePlayer.getInstance().getParameters().addExperience(1000);
										}
										// The UI refresh runs for any cheat value, including
										// unrecognised ones that add nothing.
										GameUIMainAPI.getInstance().updateData();
									}
									if(pCommand.equalsIgnoreCase("friend_map"))
									{
										// The export is timed under the "Get Friend Map" mark. The
										// same bytes go out twice: once as a text command and once
										// raw on the output stream. An IOException is added to the
										// mark report, and the report is sent whether or not the
										// export failed.
										CodeExecuteCalculator.StartMark("Get Friend Map");
										try
										{

											byte[] bytes = GameFriendsToVisitsTools.getInstance()
													.CreateOutputArray();
											// new String(bytes) decodes the bytes with the
											// platform default charset.
											sendCommand("ft_map", new String(bytes));
											mClient.getOutput().writeBytes(bytes);
											mClient.getOutput().flush();
										}
										catch (IOException e)
										{
											GameLogger.e("", e);
											CodeExecuteCalculator.addMarkReportLine("Get Friend Map", e.getMessage());
										}

										sendCommand("report", CodeExecuteCalculator.sendToLocalServer("Get Friend Map"));
									}
									
									if(pCommand.equalsIgnoreCase("add_item"))
									{
										// A non-numeric value makes parseInt throw
										// NumberFormatException, which nothing in this listener
										// catches.
										GameItemInfo itemInfo = DatabaseAPI.getGameItem(Integer.parseInt(pCommandValue));
										if(itemInfo != null)
										{
											GamePlayer.getInstance().collectCollectionItem(itemInfo, 1);
											GameHUD.showFlyText(GameInputController.getInstance().getCameraCenter(),
													"+1 " + GameLocalization.getAlias(itemInfo.getName()), GameG.GFlyText.FLY_COLOR_COLLECTION);
				
											// Both outcomes reply on the "error" command; only the
											// message text tells presence apart from absence.
											sendCommand("error", "Предмет присутствует " + pCommandValue);
										}
										else
										{
											sendCommand("error", "Предмет отсутствует " + pCommandValue);
											GameHUD.showFlyText(GameInputController.getInstance().getCameraCenter(),
													"ХУЙ ТЕ", GameG.GFlyText.FLY_COLOR_RUBIN);
										}
									}
								}

								@Override
								public void onProgressReciveData(ONACStreamClient pStream, int pDoneCount, int pAllCount, ONACommandClient pSocket)
								{
								}

								@Override
								public void onDoneReciveData(ONACStreamClient pStream, byte[] pDataBuffer, ONACommandClient pSocket)
								{
								}

								@Override
								public void onCancelReciveData(ONACStreamClient pStream, String pReason, ONACommandClient pSocket)
								{
								}

								@Override
								public void onAcceptReciveData(ONACStreamClient pStream, ONACommandClient pSocket)
								{
								}

								@Override
								public void onEstablishedConnection(ONACBaseClient pNewConnection)
								{
								}

								@Override
								public void onConnect(ONACBaseClient pSocket)
								{
									setDebugText("Соединено");
									// On connect the client registers the user, announces the
									// friend map, then writes the raw map bytes; a write failure
									// is only logged.
									pSocket.sendCommand("ft_reg", USERNAME);
									pSocket.sendCommand("ft_map", USERNAME);
									try
									{
										pSocket.getOutput()
												.writeBytes(GameFriendsToVisitsTools.getInstance().CreateOutputArray());
									}
									catch (IOException e)
									{
										GameLogger.e("", e);
									}
									
								}
							});
						}
					});
		}
	
	}
	
	// Sends the table header and every row as an INSERT statement one by one
	private static String getInsertsFromTable(String pTable)
	{
		// The table header is sent at once as its own db command, and the builder is then reset so
		// rows start from an empty buffer.
		StringBuilder result = new StringBuilder("--- " + pTable.toUpperCase()  + "\n");
		mClient.sendCommand("db", result.toString());
		result = new StringBuilder();
		
		// The table name is placed inside backticks in the query text.
		Cursor cursor = DatabaseOpenHelper.getInstance().getReadableDatabase().rawQuery("SELECT * FROM `" + pTable + "`", null);
		try
		{
			while(cursor.moveToNext())
			{
				result.append("INSERT INTO `").append(pTable)
						.append("` VALUES (");
				for(int i = 0; i < cursor.getColumnCount(); i++)
				{
					// getString yields text or null, so appendValueToSql writes NULL or an escaped
					// quoted literal; a row (1, "a") becomes INSERT INTO `t` VALUES ('1', 'a');
					DatabaseUtils.appendValueToSql(result, cursor.getString(i));
					if(i != cursor.getColumnCount() - 1)
					{
						result.append(", ");
					}
				}
				result.append(");");
				mClient.sendCommand("db", result.toString());
				// Because the builder is reset after every sent row, the returned string is always
				// empty once the loop ends.
				result = new StringBuilder();
			}
		}
		finally
		{
			// The finally block closes the cursor even when a send or column read throws partway
			// through the table.
			cursor.close();
		}
		return result.toString();
	}
}
