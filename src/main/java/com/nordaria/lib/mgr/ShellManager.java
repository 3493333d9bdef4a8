/*
 * Runs shell commands, most of them through su. hasRootAbility probes for root by starting su,
 * writing "id" and looking for "uid=0" in the reply; only a positive result is kept in mIsRoot,
 * which isRoot and requestRootPermission simply return. asyncRootCmd keeps one long-lived su
 * process and writes each command to its input. syncRootCmd and syncCmd start a fresh process per
 * command and wait for it, and getCmdResult collects its stdout. The boolean results only tell
 * whether starting or writing threw, not the command's exit status.
 */
package com.nordaria.lib.mgr;

import com.nordaria.lib.utils.CloserUtils;
import com.nordaria.lib.utils.LogUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Scanner;

public class ShellManager {

	private static final String TAG = "ShellManager";
	
	private static ShellManager _instance = null;
	
	public static synchronized ShellManager get() {
		if (_instance == null) {
			_instance = new ShellManager();
		}
		return _instance;
	}
	
	private boolean mIsRoot = false;
	private Process mProcess;
	private DataOutputStream mDos;
	
	private ShellManager() {
	}
	
	/**
	 * 用于判断是否属于手机是否内置有Super Users
	 */
	public boolean hasRootAbility() {
		// Once root is seen, no new su process is started; a false result is not cached, so each
		// later call probes again.
		if (mIsRoot) {
			return mIsRoot;
		}
		//首先我们创建一个进程，用于判断设备是否是root的
		ProcessBuilder pb = new ProcessBuilder("su");
		BufferedReader stdin = null;
		BufferedReader stderr = null;
		PrintWriter stdout = null;
		try {
			Process process = pb.start();
			//获得输入流
			stdin = new BufferedReader(new InputStreamReader(process.getInputStream()));
			//获得错误流
			stderr = new BufferedReader(new InputStreamReader(process.getErrorStream()));
			//获得输出流
			stdout = new PrintWriter(new BufferedWriter(new OutputStreamWriter(process.getOutputStream())), true);
			//向输出流输出“id”命令
			stdout.println("id");
			char[] idMsg = new char[1024];
			// A single read of up to 1024 chars, blocking until su writes something. End of stream
			// gives -1 and leaves idInfo empty, so the check fails.
			int readSize = stdin.read(idMsg);
			StringBuilder idInfo = new StringBuilder();
			if (readSize >= 0) {
				idInfo.append(idMsg, 0, readSize);
			}
			if (idInfo.toString().contains("uid=0")){
				//若返回的结果包含“uid=0”，则判断该设备root了
				mIsRoot = true;
			}
			// "exit" is sent before destroy so the su shell can end on its own.
			stdout.println("exit");
			process.destroy();
		} catch (Exception e) {
			LogUtils.w(TAG, "exception", e);
			mIsRoot = false;
		} finally {
			//关闭流
			CloserUtils.close(stdin);
			CloserUtils.close(stderr);
			CloserUtils.close(stdout);
		}
		return mIsRoot;
	}
	
	@Deprecated
	public boolean requestRootPermission() {
		return mIsRoot;
	}
	
	/**
	 * 用于判断设备是否正常获得root权限
	 */
	public boolean isRoot() {
		return mIsRoot;
	}

	/**
	 * 执行异步命令
	 * @param cmd 所要执行的shell命令
	 * @return 是否执行成功
	 */
	public boolean asyncRootCmd(String cmd){
		boolean res = true;
		
		try {
			// The first call starts the su shell that later calls write to; commands are sent
			// without waiting for them to finish.
			if (mProcess == null) {
				mProcess = new ProcessBuilder("su").start();
			}
			// Each call wraps the same process input in a new stream; writeBytes keeps only the
			// low byte of each char.
			mDos = new DataOutputStream(mProcess.getOutputStream());
			// The newline ends the command line for the shell.
			mDos.writeBytes(cmd + "\n");
			mDos.flush();
		} catch (Exception e) {
			e.printStackTrace();
			res = false;
		}
		return res;
	}

	/**
	 * 执行同步命令
	 * @param cmd 所要执行的shell命令
	 * @return 是否执行成功
	 */
	public boolean syncRootCmd(String cmd){
		boolean res = true;
		try {
			Process p = Runtime.getRuntime().exec(new String[]{"su","-c",cmd});
			// Blocks until su exits; the exit code is ignored, so a failing command still returns
			// true.
			p.waitFor();
			CloserUtils.close(p.getInputStream(), p.getErrorStream(), p.getOutputStream());
		} catch (Exception e) {
			e.printStackTrace();
			res = false;
		}
		return res;
	}
	
	public boolean syncCmd(String cmd){
		boolean res = true;
		try {
			// exec(String) splits the command on whitespace and runs it without a shell, so pipes
			// and redirects are not interpreted.
			Process p = Runtime.getRuntime().exec(cmd);
			p.waitFor();
			CloserUtils.close(p.getInputStream(), p.getErrorStream(), p.getOutputStream());
		} catch (Exception e) {
			e.printStackTrace();
			res = false;
		}
		return res;
	}
	
	public String getCmdResult(String cmd) {
		StringBuilder sb = new StringBuilder();
		try {
			// Only stdout is captured, one "\n" per line. hasNextLine blocks until the process
			// closes its output. If starting fails, the result is an empty string.
			Process process = new ProcessBuilder("su", "-c", cmd).start();
			InputStream is = process.getInputStream();
			Scanner scanner = new Scanner(is);
			while(scanner.hasNextLine()){
				sb.append(scanner.nextLine() + "\n");
			}
			CloserUtils.close(scanner, process.getErrorStream(), process.getOutputStream());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
	
	/**
	 * Returns true without doing anything.
	 */
	public boolean grantPermission() {
		return true;
	}
	
}
