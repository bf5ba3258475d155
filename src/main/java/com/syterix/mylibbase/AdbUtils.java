/*
 * Runs shell commands. rootCommand pipes a list of commands into a su process and logs everything
 * it prints. getRootPermission builds a chmod 777 command on a path and reports the outcome of
 * rootCommand. run executes one command without su and returns its output as text. All three are
 * static synchronized, so calls on the class run one at a time.
 */
package com.syterix.mylibbase;

import android.text.TextUtils;

import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class AdbUtils
{
	private static Logger Log = Logger.getLogger(AdbUtils.class);

	public static synchronized boolean getRootPermission(String packageCodePath)
	{
		boolean bol = false;
		// An empty path skips the su call and returns false.
		if(!TextUtils.isEmpty(packageCodePath))
		{
			String command = "chmod 777 " + packageCodePath;
			bol = rootCommand(new String[] { command });
		}

		if(bol)
		{
			Log.info("ROOT SUC");
		}
		else
		{
			Log.info("ROOT REE");
		}
		return bol;
	}

	public static synchronized boolean rootCommand(String[] commands)
	{
		// An empty array returns false without starting a process.
		if(commands.length > 0)
		{
			Process process = null;
			DataOutputStream os = null;
			BufferedReader reader = null;
			BufferedReader errreader = null;
			try
			{
				// Error output is merged into standard output, so all lines arrive on one stream.
				process = new ProcessBuilder("su").redirectErrorStream(true).start();
				os = new DataOutputStream(process.getOutputStream());
				reader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
				errreader = new BufferedReader(new InputStreamReader(process.getInputStream()));
				for(String command : commands)
				{
					os.writeBytes(command + "\n");
					os.flush();
					Log.info(">>" + command + "\n");
				}
				// Ending with exit lets su terminate, so the reads below reach end of stream and
				// waitFor returns.
				os.writeBytes("exit\n");
				os.flush();
				Log.info(">>exit");
				String errorstr = "";
				// Reading stops at end of stream or at a line that reads "null".
				for(String str=null ; (str = reader.readLine()) != null && !str.equals("null") ; )
				{
					errorstr += ">>" + str + "\n";
				}
				for(String str=null ; (str = errreader.readLine()) != null && !str.equals("null") ; )
				{
					errorstr += ">>" + str + "\n";
				}
				process.waitFor();
				Log.info(errorstr);
				// True means the commands were delivered and su exited; the exit status of the
				// commands themselves is not checked.
				return true;
			}
			catch(Exception e)
			{
				ConfigureLog4J.printStackTrace(e, Log);
			}
			finally
			{
				try
				{
					if(os != null)
					{
						os.close();
					}
					if(reader != null)
					{
						reader.close();
					}
					if(errreader != null)
					{
						errreader.close();
					}
					process.destroy();
				}
				catch(Exception e)
				{
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}
		return false;
	}
	
	public static synchronized String run(String command)
	{
		String result = "";    
		try
		{      
			Process process = Runtime.getRuntime().exec(command);   
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
			BufferedReader errreader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			for(String str=null ; (str = reader.readLine()) != null && !str.equals("null") ; )
			{
				// The first line read from the error stream is prefixed with "error:", so a result
				// starting with that tag shows the command wrote errors. Standard output lines are
				// appended after it. An IOException returns whatever was collected so far,
				// possibly "".
				if(!TextUtils.isEmpty(result)) result += str + "\n";
				else result = "error:" + str + "\n";
			}
			for(String str=null ; (str = errreader.readLine()) != null && !str.equals("null") ; )
			{
				result += str + "\n";
			}
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		return result;
	}

}
