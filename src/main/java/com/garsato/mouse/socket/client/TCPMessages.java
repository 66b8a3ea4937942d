/*
 * Builds the fixed-size text commands the client sends to the server, and defines the bean that
 * incoming commands are parsed into. Each send method writes a CMD element holding T (task), K
 * (key), X and Y children, then passes it to packBytes, which pads it with dashes to BUFFER_LENGTH
 * bytes. Commands without a position fill X and Y with 0.0, except the tap, which leaves them
 * empty. The key methods put the key code in K.
 */
package com.garsato.mouse.socket.client;

public class TCPMessages {

	/**
	 * Target packet size in bytes; it is public and not final, so changing it changes the padding
	 * of every command.
	 */
	public static int BUFFER_LENGTH = 80;
	
	/**
	 * The only command here with a literal task R, a fixed K of 1000 and an extra N element. Its
	 * fixed tags take 51 bytes; with X 720.0, Y 1280.0 and a ten-byte name it comes to 72 bytes,
	 * so packBytes adds 8 dashes. A name long enough to pass 80 bytes yields a longer packet with
	 * no padding.
	 */
	public String sendMousePadResolution(MouseController.Dimension dimension, String name)
	{
		
		StringBuilder sbBuilder=new StringBuilder();
		sbBuilder.append("<CMD>");
		sbBuilder.append("<T>");
		sbBuilder.append("R");
		sbBuilder.append("</T>");
		sbBuilder.append("<K>1000</K>");
		sbBuilder.append("<X>");
		sbBuilder.append(Float.toString(dimension.getX()));
		sbBuilder.append("</X>");
		sbBuilder.append("<Y>");
		sbBuilder.append(Float.toString(dimension.getY()));
		sbBuilder.append("</Y>");
		sbBuilder.append("<N>" + name + "</N>");
		sbBuilder.append("</CMD>");
		return packBytes(sbBuilder); 
	}
	
	/**
	 * The position goes out as Float.toString text, which the parser reads back with
	 * Float.valueOf.
	 */
	public String sendMouseMove(MouseController.Dimension pos)
	{
		
		StringBuilder sbBuilder=new StringBuilder();
		sbBuilder.append("<CMD>");
		sbBuilder.append("<T>");
		sbBuilder.append(MouseController.TaskEnum.M);
		sbBuilder.append("</T>");
		sbBuilder.append("<K></K>");
		sbBuilder.append("<X>");
		sbBuilder.append(Float.toString(pos.getX()));
		sbBuilder.append("</X>");
		sbBuilder.append("<Y>");
		sbBuilder.append(Float.toString(pos.getY()));
		sbBuilder.append("</Y>");
		sbBuilder.append("</CMD>");
		return packBytes(sbBuilder);
		
	}
	
	// pads the packet with '-' up to BUFFER_LENGTH bytes
	public String packBytes(StringBuilder sb)
	{
		int pkgSize = 0;
		// Measures bytes, not chars, using the platform default charset, so non-ASCII text uses up
		// more of the length. The string is rebuilt after each dash. A packet already at or above
		// BUFFER_LENGTH passes through unchanged, because the first check appends nothing and ends
		// the loop.
		do
		{
			String packet = sb.toString();
			pkgSize = packet.getBytes().length;
			if(pkgSize < BUFFER_LENGTH)
				sb.append("-");
		}while(pkgSize<BUFFER_LENGTH);
		return sb.toString();
	}
	
	/**
	 * Leaves X and Y empty; the parser skips empty text, so on its side those fields stay null
	 * rather than 0.0.
	 */
	public String sendMouseTap()
	{
		
		StringBuilder sbBuilder=new StringBuilder();
		sbBuilder.append("<CMD>");
		sbBuilder.append("<T>");
		sbBuilder.append(MouseController.TaskEnum.T);
		sbBuilder.append("</T>");
		sbBuilder.append("<K></K>");
		sbBuilder.append("<X>");
		sbBuilder.append("");
		sbBuilder.append("</X>");
		sbBuilder.append("<Y>");
		sbBuilder.append("");
		sbBuilder.append("</Y>");
		sbBuilder.append("</CMD>");
		return packBytes(sbBuilder);
		
	}
	
	public String sendMouseDoubleTap()
	{
		
		StringBuilder sbBuilder=new StringBuilder();
		sbBuilder.append("<CMD>");
		sbBuilder.append("<T>");
		sbBuilder.append(MouseController.TaskEnum.DD);
		sbBuilder.append("</T>");
		sbBuilder.append("<K></K>");
		sbBuilder.append("<X>");
		sbBuilder.append("0.0");
		sbBuilder.append("</X>");
		sbBuilder.append("<Y>");
		sbBuilder.append("0.0");
		sbBuilder.append("</Y>");
		sbBuilder.append("</CMD>");
		return packBytes(sbBuilder);
		
	}
	
	public String sendMouseRight()
	{
		
		StringBuilder sbBuilder=new StringBuilder();
		sbBuilder.append("<CMD>");
		sbBuilder.append("<T>");
		sbBuilder.append(MouseController.TaskEnum.MR);
		sbBuilder.append("</T>");
		sbBuilder.append("<K></K>");
		sbBuilder.append("<X>");
		sbBuilder.append("0.0");
		sbBuilder.append("</X>");
		sbBuilder.append("<Y>");
		sbBuilder.append("0.0");
		sbBuilder.append("</Y>");
		sbBuilder.append("</CMD>");
		return packBytes(sbBuilder);
		
	}
	

	public String sendCTRLMouseDown()
	{
		
		StringBuilder sbBuilder=new StringBuilder();
		sbBuilder.append("<CMD>");
		sbBuilder.append("<T>");
		sbBuilder.append(MouseController.TaskEnum.MD);
		sbBuilder.append("</T>");
		sbBuilder.append("<K></K>");
		sbBuilder.append("<X>");
		sbBuilder.append("0.0");
		sbBuilder.append("</X>");
		sbBuilder.append("<Y>");
		sbBuilder.append("0.0");
		sbBuilder.append("</Y>");
		sbBuilder.append("</CMD>");
		return packBytes(sbBuilder);
		
		
	}
	
	public String sendCTRLMouseRelease()
	{
		
		StringBuilder sbBuilder=new StringBuilder();
		sbBuilder.append("<CMD>");
		sbBuilder.append("<T>");
		sbBuilder.append(MouseController.TaskEnum.MRR);
		sbBuilder.append("</T>");
		sbBuilder.append("<K></K>");
		sbBuilder.append("<X>");
		sbBuilder.append("0.0");
		sbBuilder.append("</X>");
		sbBuilder.append("<Y>");
		sbBuilder.append("0.0");
		sbBuilder.append("</Y>");
		sbBuilder.append("</CMD>");
		return packBytes(sbBuilder);
		
	}

	/**
	 * The key code goes into K as given; the parser splits K on a comma into KeyX and KeyY, so it
	 * reads a form such as 65,0.
	 */
	public String sendKeyPressDown(String keycode)
	{
		
		StringBuilder sbBuilder=new StringBuilder();
		sbBuilder.append("<CMD>");
		sbBuilder.append("<T>");
		sbBuilder.append(MouseController.TaskEnum.KD);
		sbBuilder.append("</T>");
		sbBuilder.append("<K>"+keycode+"</K>");
		sbBuilder.append("<X>");
		sbBuilder.append("0.0");
		sbBuilder.append("</X>");
		sbBuilder.append("<Y>");
		sbBuilder.append("0.0");
		sbBuilder.append("</Y>");
		sbBuilder.append("</CMD>");
		return packBytes(sbBuilder);
		
	}
	
	public String sendKeyPressUp(String keycode)
	{
		
		StringBuilder sbBuilder=new StringBuilder();
		sbBuilder.append("<CMD>");
		sbBuilder.append("<T>");
		sbBuilder.append(MouseController.TaskEnum.KU);
		sbBuilder.append("</T>");
		sbBuilder.append("<K>"+keycode+"</K>");
		sbBuilder.append("<X>");
		sbBuilder.append("0.0");
		sbBuilder.append("</X>");
		sbBuilder.append("<Y>");
		sbBuilder.append("0.0");
		sbBuilder.append("</Y>");
		sbBuilder.append("</CMD>");
		return packBytes(sbBuilder);
		
	}
	
	/**
	 * Non-static inner class, so an instance needs an enclosing TCPMessages, as in new
	 * TCPMessages().new TCPBean() in the parser.
	 */
	public class TCPBean
	{
		/**
		 * A sample command in the same tag layout, with task R and empty K, X and Y.
		 */
		String str="<CMD><T>R</T><K></K><X></X><Y></Y></CMD>";
		/**
		 * Task defaults to R, so a parsed message whose T element is empty keeps R.
		 */
		private MouseController.TaskEnum task = MouseController.TaskEnum.R;
		/**
		 * Boxed and null until set, so a message without X or Y text yields null from getX or
		 * getY.
		 */
		private Float X;
		private Float Y;
		/**
		 * Both stay 0 when the K element is empty.
		 */
		int KeyX=0;
		int KeyY=0;
		
		public int getKeyX() {
			return KeyX;
		}
		public void setKeyX(int keyX) {
			KeyX = keyX;
		}
		public int getKeyY() {
			return KeyY;
		}
		public void setKeyY(int keyY) {
			KeyY = keyY;
		}
		public MouseController.TaskEnum getTask() {
			return task;
		}
		public void setTask(MouseController.TaskEnum task) {
			this.task = task;
		}
		public String getStr() {
			return str;
		}
		public void setStr(String str) {
			this.str = str;
		}
		
		public Float getX() {
			return X;
		}
		public void setX(Float x) {
			X = x;
		}
		public Float getY() {
			return Y;
		}
		public void setY(Float y) {
			Y = y;
		}
		
		
	}
}
