/*
 * Runs on its own thread to fetch the AOM server list from an AAS server. It resolves the AAS
 * domain, then tries each resolved address with an HTTP GET on port 5001. Each request goes over a
 * socket bound to the local 3G or WiFi IP, chosen by the trigger session's type. The first answer
 * that parses into at least one server element ends the loop. The result is posted to the login
 * manager's m_AASResultHandler: the server list on success, or null on failure, after which
 * getFailReason and getRateControlWaitTime tell why. init must be called before the thread starts.
 */
package com.skt.skaf.OA00199800;

import android.os.Looper;
import android.os.Message;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.impl.DefaultHttpClientConnection;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestExecutor;
import org.apache.http.protocol.RequestContent;
import org.apache.http.protocol.RequestTargetHost;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.skt.skaf.OA00199800.AOMLoginManager.Session;

public class AASQueryManager  extends Thread
{
	private final static String LOGTAG = "AOMC";
	private final static String SUBTAG = " - [AAS] ";
	
	/**
	 * Used both in the request URL and as the socket's remote port.
	 */
	public final static int AAS_PORT = 5001;
	/**
	 * Compared with the trigger session's type to pick the local address and routing, and stored
	 * in each AomServerInfo entry.
	 */
	public final static int CONNECTION_TYPE_3G = 0x10000000;
	public final static int CONNECTION_TYPE_WIFI = 1;

    /**
     * Reasons reported through getFailReason; 0 means the last query succeeded.
     */
    public final static int FAIL_REASON_DNS_QUERY_FAILED = 1;
    public final static int FAIL_REASON_AAS_SERVER_NOT_RESPONDED = 2;
    public final static int FAIL_REASON_AAS_RESPONSE_PARSING_FAILED = 3;
    public final static int FAIL_REASON_AAS_RESPONSE_RATE_CONTROL_FAILED = 4;
	
	public final boolean useAdvancedHttpClient = false;
	
	private AOMClientManager m_manager = null;

    private ArrayList<AomServerInfo> arServers = new ArrayList<AomServerInfo>();
	
	private String m_addr = "";
	private String m_aocId = "";
	private String m_phoneNumber = "";
	private Session m_triggerSession;
	
	private int m_failReason = 0;
	/**
	 * Stays 50 unless a rate-control status arrives, which replaces it with the status minus 500.
	 */
	private int m_rateControlWaitTime = 50;
	
	/**
	 * run dereferences the session without a null check, so a non-null session is required.
	 */
	public void init(String addr, String aocId, String phoneNumber, Session session)
	{
		m_addr = addr;
		m_aocId = aocId;
		m_triggerSession = session;
		m_phoneNumber = phoneNumber;
	}
	
	public Session getTriggerSession()
	{
		return m_triggerSession;
	}
		
    public AASQueryManager(AOMClientManager manager)
    {
    	m_manager = manager;
    }
    
    /**
     * Returns the number of server elements, not entries: one element with both a 3G and a WiFi
     * address yields 1 but adds two entries. Any exception, including a missing "<?xml" prefix
     * making substring(-1) throw, reaches run as a parsing failure.
     */
    private int parserXml(String inXml) throws Exception {

    	AOMLog.d(LOGTAG, SUBTAG+"IN [inXml:"+inXml+"]"+" : parserXml() : AASQueryManager");
		
		int index = inXml.indexOf("<?xml", 0);
		String xml = inXml.substring(index);
		
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // keep external entities in the server response from being resolved
        factory.setExpandEntityReferences(false);
        try
        {
        	factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        	factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        }
        catch (ParserConfigurationException e)
        {
        	// parser does not support these features
        }
        DocumentBuilder builder = factory.newDocumentBuilder();

        InputStream istream = new ByteArrayInputStream(xml.getBytes("utf-8"));
        
        Document doc = builder.parse(istream);
        
        NodeList items = doc.getElementsByTagName("server");
        // Entries from an earlier, failed parse are not kept.
        arServers.clear();
 
        String ip3G = null;
        int port3G = 0;
        String ipWifi = null;
        int portWifi = 0;

        AOMLog.d(LOGTAG, SUBTAG+"items.getLength() : "+items.getLength());
        AOMLog.d(LOGTAG, SUBTAG+"items : "+inXml);
        
        for (int i = 0; i < items.getLength(); i++)
        {
            Node item = items.item(i);
            NodeList child = item.getChildNodes();
            ip3G = null;
            port3G = 0;
            ipWifi = null;
            portWifi = 0;
            
            AOMLog.d(LOGTAG, SUBTAG+""+i+ " item.getNodeName(() : "+item.getNodeName());
            AOMLog.d(LOGTAG, SUBTAG+""+i+" child.getLength()(() : "+child.getLength());
 
            for (int j = 0; j < child.getLength(); j++)
            {
            	Node childItem = child.item(j);
            	AOMLog.d(LOGTAG, SUBTAG+"  "+j+" childItem.getNodeName(() : "+childItem.getNodeName());
            	
            	// Node names are matched with contains, so prefixed names also match; the first
            	// matching branch wins.
            	if(childItem.getNodeName().contains("cellularAddr"))
            	{
            		// An element with no text child makes getFirstChild return null and throws,
            		// failing the whole parse.
            		ip3G = childItem.getFirstChild().getNodeValue();
            	}
            	else if(childItem.getNodeName().contains("tcpPort"))
            	{
            		// A non-numeric port throws NumberFormatException, which also fails the whole
            		// parse.
            		port3G = Integer.parseInt(childItem.getFirstChild().getNodeValue());
            	}
            	else if(childItem.getNodeName().contains("wifiAddr"))
            	{
            		ipWifi = childItem.getFirstChild().getNodeValue();
            	}
            	else if(childItem.getNodeName().contains("tlsPort"))
            	{
            		portWifi = Integer.parseInt(childItem.getFirstChild().getNodeValue());
            	}

            }
 
            AOMLog.d(LOGTAG, SUBTAG+""+i+"#@ 3G ip:"+ip3G+", port:"+port3G);
            // Every server element adds an entry for each address it gives, 3G first and then WiFi.
            if(ip3G != null)
                arServers.add(new AomServerInfo(ip3G, port3G, CONNECTION_TYPE_3G));
            
            AOMLog.d(LOGTAG, SUBTAG+""+i+"#@ WiFi ip:"+ipWifi+", port:"+portWifi);
            if(ipWifi != null)
                arServers.add(new AomServerInfo(ipWifi, portWifi, CONNECTION_TYPE_WIFI));
        }
        
        return items.getLength();
    }    

    
   /**
    * A null list signals failure to the receiver. On success the list is arServers itself, not a
    * copy.
    */
   private void sendMessage(ArrayList<AomServerInfo> list)
   {
	   AOMLog.d(LOGTAG, SUBTAG+"IN sendMessage() : AASQueryManager");
	   
	   Message toMain = m_manager.getLoginManager().m_AASResultHandler.obtainMessage();
	   
	   toMain.obj = list;
	   m_manager.getLoginManager().m_AASResultHandler.sendMessage(toMain);
	   
   }
   
   public int getFailReason()
   {
	   return m_failReason;	   
   }

   public int getRateControlWaitTime()
   {
	   return m_rateControlWaitTime;
   }
   
    public void run()
    {	
    	AOMLog.d(LOGTAG, SUBTAG+"IN run() : AASQueryManager");
    	   	
		Looper.prepare();
		
		InetAddress[] resolved;
		
    	try
    	{
    		AOMLog.v(LOGTAG,"2.5","TRY    ","DNS query for "+m_addr);
			
			int addrLength = 0; 
			
			if(m_addr!=null)
				addrLength = m_addr.length();
			
    		// A null or empty domain fails as a DNS error without attempting a lookup.
    		if(m_addr == null || addrLength <= 0)
			{
    			AOMLog.e(LOGTAG, SUBTAG+"AAS Address is invalid! : run : AASQueryManager");
    			
				AOMLog.v(LOGTAG,"2.6","FAIL   ","Domain name is invalid");
				m_failReason = FAIL_REASON_DNS_QUERY_FAILED;
				sendMessage(null);
				return;
			}				

			
    		// Only UnknownHostException is caught here; it ends the thread with a null result.
    		resolved = InetAddress.getAllByName(m_addr);
    	}
    	catch (UnknownHostException url)
    	{
    		AOMLog.v(LOGTAG,"2.6","FAIL   ","UnknownHostException -"+url.toString());
    		AOMLog.e(LOGTAG, SUBTAG+"#@Fail to get address for "+m_addr+": "+AOMLog.PrintException(url));
    		m_failReason = FAIL_REASON_DNS_QUERY_FAILED;
    		sendMessage(null);
    		return;
    	}

    	String ret = null;
		
		int statusLine = 0;
		
		if(resolved != null)
		{
			AOMLog.v(LOGTAG,"2.5","SUCCESS","resoloved count("+resolved.length+")");
			
			for(int i=0; i < resolved.length; i++)
			{
				AOMLog.e(LOGTAG, SUBTAG+"#@index [" + i+"] Host Address : " + resolved[i].getHostAddress());				
			}
			
			boolean bIsSuccess = false;
			
			
		
			for(int i=0; i<resolved.length; i++)
			{
				String host = resolved[i].getHostAddress();
				// Each address is judged by its own answer only.
				ret = null;
				Socket httpSock = null;

				//add host name to route table.
				if((m_triggerSession.getType() == CONNECTION_TYPE_3G) && AOMClientManager.getHIPRIAvailablity())
				{       						
					ConnectivityControl.AddHostToRequestRoute(m_manager.getApplicationContext(), host);
				}
				
    			String postURL = "http://" + host + ":" + AAS_PORT
    			+ "/aas/getServerList?type=aomc";

				if(m_aocId!=null && m_aocId.length() > 0)
				{
					postURL += ("&aomcid="+m_aocId);
				}

				if(m_phoneNumber != null && m_phoneNumber.length() > 0)
				{
					postURL += ("&mdn="+m_phoneNumber);
				}

    			AOMLog.d(LOGTAG, "AAS Query URL [ " + postURL+"]");

				AOMLog.v(LOGTAG,"2.7","TRY    ","["+String.valueOf(i+1)+"/"+resolved.length+"] Try AAS Query");
				
				try
				{
					if(!useAdvancedHttpClient)
					{
						AOMLog.e(LOGTAG, SUBTAG+"useAdvancedHttpClient mode is false");
						
						InetAddress peer = InetAddress.getByName(host);
						InetAddress local = null;
						
						if(m_triggerSession.getType() == CONNECTION_TYPE_3G)
						{
							local = InetAddress.getByName(m_manager.getLoginManager().get3GLocalIP());
						}
						else
						{
							local = InetAddress.getByName(m_manager.getLoginManager().getWiFiLocalIP());
						}
							
						// Binding to the session's local IP with port 0 sends the request out
						// through that interface from any free local port.
						httpSock = new Socket(peer, AAS_PORT, local, 0);

						DefaultHttpClientConnection conn = new DefaultHttpClientConnection();

						BasicHttpParams params = new BasicHttpParams();
						
						if(m_aocId != null)
							params.setParameter("aomcid", m_aocId);
						
						conn.bind(httpSock, params);
						// Reads that stall for 10 s throw, which the catch below treats as no
						// answer from this address.
						conn.setSocketTimeout(10000);
						
						URL targetURI = new URL(postURL);
						String target = postURL;

				        BasicHttpRequest httpget = new BasicHttpRequest("GET", target);
				        httpget.setParams(params);
				        
						HttpHost targetHost = new HttpHost(targetURI.getHost(),
								targetURI.getPort());

				        HttpContext context = new BasicHttpContext();
				        context.setAttribute(ExecutionContext.HTTP_CONNECTION, conn);
				        context.setAttribute(ExecutionContext.HTTP_TARGET_HOST, targetHost);
				       
				        BasicHttpProcessor httpproc = new BasicHttpProcessor();

				        // RequestContent and RequestTargetHost add the body-length and Host
				        // headers; Host comes from the HTTP_TARGET_HOST attribute set above.
				        httpproc.addInterceptor(new RequestContent());
				        httpproc.addInterceptor(new RequestTargetHost());
				        
			            HttpRequestExecutor httpExecutor = new HttpRequestExecutor();

			            httpExecutor.preProcess(httpget, httpproc, context);
			            
			            HttpResponse response = httpExecutor.execute(httpget, conn, context);
			            
			            httpExecutor.postProcess(response, httpproc, context);
			            
						statusLine = response.getStatusLine().getStatusCode();
						
						AOMLog.v(LOGTAG,"2.8","CHECK  ","AAS Query Response code["+Integer.toString(statusLine)+"]");
						
						if(statusLine == HttpStatus.SC_OK)
						{
							AOMLog.v(LOGTAG,"2.8","SUCCESS","AAS Query Response OK");
							
							HttpEntity entity = response.getEntity();
							
							if (entity != null) 
							{
								InputStream instream = entity.getContent();
								
								if (instream != null) 
								{
									ret = "";
									
									int readed;
									
									// Reads 4096-byte chunks until read returns 0 or -1, decoding
									// each chunk with the platform default charset.
									do
									{
										byte[] buffer = new byte[4096];
										Arrays.fill(buffer, (byte)0 ); 
										readed = instream.read(buffer);
	    		    		    			   	
										AOMLog.d(LOGTAG, SUBTAG+"XML readed:"+Integer.toString(readed));
										
	    		    		    		        if ( readed >0 )
	    		    		    		        {   
	    		    		    		        	ret += new String(buffer, 0, readed);	    		    		    		        	
	    		    		    		        }  
	    		    		    			   
										}while ( readed > 0 );	    	
									
								}
							}							    	
							
					    	conn.close();
					    	httpSock.close();
						}
						else
						{
							// Statuses 510–599 are rate-control replies: 530 gives a wait time of
							// 30. No further addresses are tried.
							if(509 < statusLine && statusLine < 600)
							{
								AOMLog.v(LOGTAG,"2.8","FAIL   ","AAS Query Response is rate control request");
					    		
								m_failReason = FAIL_REASON_AAS_RESPONSE_RATE_CONTROL_FAILED;
								m_rateControlWaitTime = statusLine - 500;
								
								m_failReason = FAIL_REASON_AAS_RESPONSE_RATE_CONTROL_FAILED;

								conn.close();
								httpSock.close();
								sendMessage(null);								
								return;
							}
							else
							{	
								AOMLog.e(LOGTAG, "AAS Query Response is not OK");
    		    				
								// Any other non-200 status moves on to the next address, skipping
								// the parse checks below.
								m_failReason = FAIL_REASON_AAS_SERVER_NOT_RESPONDED;
								conn.close();
								httpSock.close();
								continue;
							}
						}
						
					}
				}
				catch(Exception e)
				{
					AOMLog.v(LOGTAG,"2.8","FAIL   ","Exception("+e.toString()+")");
					try
					{
						if(httpSock != null)
							httpSock.close();
					}
					catch(Exception ce) {}
				}
				

				if(ret == null)
				{
					AOMLog.v(LOGTAG,"2.8","FAIL   ","received data is null");		    				
					m_failReason = FAIL_REASON_AAS_SERVER_NOT_RESPONDED;
				}
				else if(ret.length() <= 0)
				{
					AOMLog.v(LOGTAG,"2.8","FAIL   ","received data Lenth is Zero..");		    				
					m_failReason = FAIL_REASON_AAS_RESPONSE_PARSING_FAILED;
				}
	    		else
	    		{
	    			try
	    			{		
	    				AOMLog.d(LOGTAG, "#@Parsing AAS response...");
	    		        // Only a response with at least one server element ends the loop and
	    		        // clears the fail reason; otherwise the next address is tried.
	    		        if(parserXml(ret) > 0)
	    				{
	    		        	bIsSuccess = true;
	    		        	m_failReason = 0;
	    		        	
	    		        	break;
	    				}
	    		        else
	    		        {
	    		        	AOMLog.e(LOGTAG, SUBTAG+"AAS Response has no item! : run : AASQueryManager");
	    		        	m_failReason = FAIL_REASON_AAS_RESPONSE_PARSING_FAILED;
	    		        }

	    			
	    			} catch (Exception e)
	    			{
	    				AOMLog.v(LOGTAG,"2.8","FAIL   ","received data paring Error(reason: "+e.toString()+" )");		    				
	    				m_failReason = FAIL_REASON_AAS_RESPONSE_PARSING_FAILED;
	    			}
	    			
					
	    		}
			
			}
			
			// After trying every address, the fail reason is the one set by the last address.
			if(!bIsSuccess)
			{
				AOMLog.v(LOGTAG,"2.7","FAIL   "," no response ");
				sendMessage(null);
				return;
			}
			
	    	AOMLog.v(LOGTAG,"2.7","SUCCESS","AAS Query is success ");
	    	sendMessage(arServers);
	    	return;
		}
		
    	// Reached only when the lookup returned a null array.
    	AOMLog.v(LOGTAG,"2.6","FAIL   ","DNS Response has no resolved address");
    	
		AOMLog.e(LOGTAG, SUBTAG+"#@No Resolved address. addr="+m_addr);
		
		m_failReason = FAIL_REASON_DNS_QUERY_FAILED;
		sendMessage(null);
		return;		
    }
    
    public static class AomServerInfo
    {
    	public String strIP;
    	public int port;
    	public int type;
    	/**
    	 * The dotted-quad address as an unsigned 32-bit value held in a long.
    	 */
    	public long intIP;
    	
    	
    	AomServerInfo(String strIP, int port, int type)
    	{
    		this.strIP = strIP;	    	
    		this.port = port;
    		this.intIP = ipToInt(strIP);
    		this.type = type;
    		AOMLog.d(LOGTAG, SUBTAG+"IP : "+this.strIP+" : "+(new Long(intIP)).toString()+ " Port : "+(new Long(this.port)).toString());    		
    	}
    	   	
    	private long ipToInt(String addr)
    	{
    		String[] addrArray = addr.split("\\.");
    		long num = 0;

    		for (int i=0;i<addrArray.length;i++)
    		{
    		    int power = 3-i;
				num += ((Integer.parseInt(addrArray[i])%256 * Math.pow(256,power)));
    		}
    		      		
    		return num;
    	}
    }
}
