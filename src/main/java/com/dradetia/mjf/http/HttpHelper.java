/*
 * Sends HTTP GET and form-encoded POST requests and returns either a Bundle holding the response
 * text under RESPONSE, STATUSCODE and STATUSRESPONSE, or an open InputStream over the response
 * body. Each public method chooses between an HttpURLConnection path and an Apache
 * DefaultHttpClient path by AppConstants.SUPPORTS_API_9, and passes a method code with the
 * request. Both paths merge the caller's headers with a Content-Type, add credentials, write any
 * body, and treat the response as gzip when its Content-Type or Content-Encoding mentions gzip.
 * The connection field holds the HttpURLConnection of the current request. The Bundle path
 * disconnects it before returning, but the stream path leaves it open, so a caller of getStream
 * reads the stream first and then calls disconnect().
 */
package com.dradetia.mjf.http;

import android.os.Bundle;
import android.util.Base64;

import com.dradetia.mjf.AppConstants;
import com.dradetia.mjf.util.Logger;
import com.dradetia.mjf.util.StringUtils;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HttpContext;

public class HttpHelper {
	/**
	 * Set by the two HttpURLConnection methods and cleared by disconnect() or by
	 * executeUrlConnection's finally block; a second request on the same instance replaces it, so
	 * one instance serves one request at a time.
	 */
	private HttpURLConnection connection;
	private static final String TAG = Logger.tagFor(HttpHelper.class);
	private final ResponseHandler<String> responseHandler = null;

	/**
	 * Uses code 2 with no content type and no parameters. On the connection path the result can be
	 * null when an exception with an empty message occurs before the Bundle is created; the
	 * HttpClient path always returns a Bundle from executeResponse.
	 */
	public Bundle get(String url, String username, String password, Map<String, String> headers) {
	    return AppConstants.SUPPORTS_API_9
          ? executeUrlConnection(null, url, username, password, headers, null, 2)
          : executeHttpClient(null, url, username, password, headers, null, 2);
	}

  /**
   * Returns null when the request fails. On the connection path the stream reads from the live
   * connection kept in the field, so the caller closes it and then calls disconnect().
   */
  public InputStream getStream(String url, String username, String password, Map<String, String> headers) {
    return AppConstants.SUPPORTS_API_9
        ? executeUrlConnectionStream(null, url, username, password, headers, null, 2)
        : executeHttpClientStream(null, url, username, password, headers, null, 2);
  }

	/**
	 * Code 1 posts params as an application/x-www-form-urlencoded body, for example {a="x y"} is
	 * sent as a=x+y.
	 */
	public Bundle postForm(String url, String username, String password, Map<String, String> headers, Map<String, String> params) {
    return AppConstants.SUPPORTS_API_9
        ? executeUrlConnection("application/x-www-form-urlencoded", url, username, password, headers, params, 1)
        : executeHttpClient("application/x-www-form-urlencoded", url, username, password, headers, params, 1);
	}

	/**
	 * The field is nulled after disconnecting, so a second call does nothing.
	 */
	public void disconnect() {
		if (connection != null) {
			connection.disconnect();
			connection = null;
		}
	}

	// method: 1 = POST, 2 = GET, 3 = PUT
	private Bundle executeUrlConnection(final String contentTypeHeader, String url, final String username, final String password, Map<String, String> headers, Map<String, String> parameters, int method) {
		// Stays null unless a branch builds a response or the outer catch receives an exception
		// with a non-empty message.
		Bundle b = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			// The headers are copied into a fresh map, so the caller's map is not modified, and
			// the Content-Type put below replaces any caller value stored under exactly that key.
			Map<String, String> allHeaders = new HashMap<String, String>();
			if(headers != null && headers.size() > 0)
				allHeaders.putAll(headers);
			if(method == 1 || method == 3)
				allHeaders.put("Content-Type", contentTypeHeader);
			if(allHeaders.size() > 0) {
				Iterator<String> iter = allHeaders.keySet().iterator();
				while(iter.hasNext()) {
					String key1 = iter.next();
					String value = allHeaders.get(key1);
					connection.setRequestProperty(key1, value);
				}
			}

			// Credentials are sent up front as a Basic header instead of waiting for a challenge;
			// for example "a" and "b" become "a:b", sent as "Basic YTpi". NO_WRAP keeps line
			// breaks out of the header value, and getBytes uses the platform default charset.
			if(username != null && password != null) {
				String userpassword = username + ":" + password;
				String encodedAuthorization = Base64.encodeToString(userpassword.getBytes(), Base64.NO_WRAP);
				connection.setRequestProperty("Authorization", "Basic " + encodedAuthorization);
			}

			// This try's finally disconnects and nulls the field whichever branch ran, so no
			// connection stays open after this method returns.
			try {
				if(method == 1) {
					DataOutputStream out = null;

					connection.setRequestMethod("POST");
					connection.setDoOutput(true);
					// A chunk length of 0 selects the default chunk size, so the body is streamed
					// without a Content-Length header.
					connection.setChunkedStreamingMode(0);

					try {
						out = new DataOutputStream(connection.getOutputStream());

						// With null parameters nothing is written and no response is read, so b
						// stays null unless an exception supplies an error message.
						if(parameters != null) {
							Iterator<String> paramsIter = parameters.keySet().iterator();
							StringBuffer requestBuffer = new StringBuffer();
							int count = 0;
							while(paramsIter.hasNext()) {
								String key = paramsIter.next();
								String value = parameters.get(key);
								// Pairs with null values are skipped, and count grows only for
								// kept pairs, so no leading or doubled '&' appears. Only values
								// are URL-encoded, keys go out as given; {a="x y", b=null} yields
								// "a=x+y".
								if(value != null) {
	                value = URLEncoder.encode(value, "UTF-8");

									if(count++ > 0)
										requestBuffer.append("&");
									requestBuffer.append(key).append("=").append(value);
								}
							}

							// writeBytes keeps only the low eight bits of each char; encoded
							// values are ASCII, so keys must be ASCII too.
							out.writeBytes(requestBuffer.toString());
							// Content-Encoding is consulted only when Content-Type has not already
							// matched gzip; a match on either header switches to a
							// GZIPInputStream.
							boolean gzip = false;
							if(connection.getContentType() != null) {
								gzip = connection.getContentType().indexOf("gzip") != -1;
							}

							if(connection.getContentEncoding() != null && !gzip) {
								gzip = connection.getContentEncoding().indexOf("gzip") != -1;
							}

							InputStream content = null;
							b = new Bundle();
							try {
								// If the content handler yields no stream, the raw input stream is
								// used instead.
								content = (InputStream) connection.getContent();
								if (content == null)
									content = connection.getInputStream();

								if(gzip) {
									b.putString("RESPONSE", StringUtils.readStream(new GZIPInputStream(content)));
								} else
									b.putString("RESPONSE", StringUtils.readStream(content));
							} catch (FileNotFoundException e) {
								b.putString("RESPONSE", "");
							} catch (IOException ioe) {
								b.putString("RESPONSE", StringUtils.readStream(connection.getErrorStream()));
							}

							// Status keys are set only after a body or an error body has been
							// stored.
							b.putInt("STATUSCODE", connection.getResponseCode());
							b.putString("STATUSRESPONSE", connection.getResponseMessage());
						}
					} catch (IOException ioe) {
						ioe.printStackTrace();

						if (b == null)
							b = new Bundle();
						b.putString("RESPONSE", "Error - " + ioe.getMessage());
					} finally {
						if (out != null) {
							try {
								out.flush();
								out.close();
							} catch (IOException ioe2) {
								ioe2.printStackTrace();
							}
						}
					}
				} 
				else if(method == 2) {
					StringBuffer requestBuffer = new StringBuffer();
					// GET sends no body; header setup, gzip detection and error handling follow
					// the POST branch.
					connection.setRequestMethod("GET");
					if(connection != null){
						boolean gzip = false;
						if(connection.getContentType() != null) {
							gzip = connection.getContentType().indexOf("gzip") != -1;
						}

						if(connection.getContentEncoding() != null && !gzip) {
							gzip = connection.getContentEncoding().indexOf("gzip") != -1;
						}

						InputStream content = null;
						b = new Bundle();
						try {
							content = (InputStream) connection.getContent();
							if (content == null)
								content = connection.getInputStream();

	            String response = null;
							if(gzip) {
								response = StringUtils.readStream(new GZIPInputStream(content));
							} else
								response = StringUtils.readStream(content);

	            b.putString("RESPONSE", response);
						} catch (FileNotFoundException e) {
							b.putString("RESPONSE", "");
						} catch (IOException ioe) {
							b.putString("RESPONSE", StringUtils.readStream(connection.getErrorStream()));
						}

						b.putInt("STATUSCODE", connection.getResponseCode());
						b.putString("STATUSRESPONSE", connection.getResponseMessage());
					}
				}

	      else if(method == 3) {
					DataOutputStream out = null;

					// The PUT body is only the URL-encoded value stored under "body", without a
					// key; "a b" is written as "a+b".
					connection.setRequestMethod("PUT");
					connection.setDoOutput(true);
					connection.setChunkedStreamingMode(0);

					try {
						out = new DataOutputStream(connection.getOutputStream());

						if(parameters != null) {

							StringBuffer requestBuffer = new StringBuffer();
							requestBuffer.append(URLEncoder.encode(parameters.get("body"), "UTF-8"));

							out.writeBytes(requestBuffer.toString());
							boolean gzip = false;
							if(connection.getContentType() != null) {
								gzip = connection.getContentType().indexOf("gzip") != -1;
							}

							if(connection.getContentEncoding() != null && !gzip) {
								gzip = connection.getContentEncoding().indexOf("gzip") != -1;
							}

							InputStream content = null;
							b = new Bundle();
							try {
								content = (InputStream) connection.getContent();
								if (content == null)
									content = connection.getInputStream();

								if(gzip) {
									b.putString("RESPONSE", StringUtils.readStream(new GZIPInputStream(content)));
								} else
									b.putString("RESPONSE", StringUtils.readStream(content));
							} catch (FileNotFoundException e) {
								b.putString("RESPONSE", "");
							} catch (IOException ioe) {
								b.putString("RESPONSE", StringUtils.readStream(content));
							}

							b.putInt("STATUSCODE", connection.getResponseCode());
							b.putString("STATUSRESPONSE", connection.getResponseMessage());
						}
					} catch (IOException ioe) {
						ioe.printStackTrace();
					} finally {
						if (out != null) {
							try {
								out.flush();
								out.close();
							} catch (IOException ioe2) {
								ioe2.printStackTrace();
							}
						}
					}
				} 
			} finally {
				// Runs after every branch, including after an exception, so the field is always
				// null when this method returns.
				if (connection != null) {
					connection.disconnect();
					connection = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if(!StringUtils.isEmpty(e.getMessage())) {
				if (b == null) 
					b = new Bundle();
				b.putString("RESPONSE", "Error - " + e.getMessage());
			}
		}
		return b;
	}

	/**
	 * A new DefaultHttpClient is built per call. Credentials registered for AuthScope.ANY are
	 * given to any host that asks, and are sent when the server challenges rather than up front.
	 */
	private Bundle executeHttpClient(String contentType, String url, final String username, final String password, final Map<String, String> headers, Map<String, String> parameters, int method) {
		ArrayList<BasicNameValuePair> params = null;
		Bundle b = null;

		DefaultHttpClient httpClient = new DefaultHttpClient();
		if (username != null && password != null) {
			httpClient.getCredentialsProvider().setCredentials(AuthScope.ANY, 
					new UsernamePasswordCredentials(username, password));
		}

		Map<String, String> allHeaders = new HashMap<String, String>();
		if (headers != null && headers.size() > 0)
			allHeaders.putAll(headers);
		// Content-Type is forced for POST and PUT, as in executeUrlConnection.
		if(method == 1 || method == 3)
			allHeaders.put("Content-Type", contentType);
		if (allHeaders.size() > 0) {
			// The interceptor runs for every request this client sends, and setHeader replaces any
			// header of the same name already on the request.
			httpClient.addRequestInterceptor( new HttpRequestInterceptor() {

				@Override
				public void process(HttpRequest arg0, HttpContext arg1)
						throws org.apache.http.HttpException, IOException {
					Iterator<String> iter = allHeaders.keySet().iterator();
					while (iter.hasNext()) {
						String key = iter.next();
						String value = allHeaders.get(key);
						arg0.setHeader(key, value);
					}
				}
			});
		}
		if (method == 1) {
			HttpPost htpost = new HttpPost(url);

			// Unlike executeUrlConnection, null values are not skipped here; every pair is handed
			// to the form entity.
			if(parameters != null && parameters.size() > 0) {
				params = new ArrayList<BasicNameValuePair>();
				Iterator<String> paramsIter = parameters.keySet().iterator();
				while(paramsIter.hasNext()) {
					String key = paramsIter.next();
					String value = parameters.get(key);
					params.add(new BasicNameValuePair(key, value));
				}
			}
			if(params != null) {
				try {
					// If UTF-8 were unsupported the exception is only logged and the POST goes out
					// without a body.
					htpost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			b = executeResponse(httpClient, htpost);
		} 
		else if (method == 2) {
			HttpGet htget = new HttpGet(url);
			b = executeResponse(httpClient, htget);
		}

		else if (method == 3) {
			HttpPut htput = new HttpPut(url);

			if(parameters != null && parameters.size() > 0) {
				try {
					// The "body" value is sent as raw text, not URL-encoded as in
					// executeUrlConnection.
					htput.setEntity(new StringEntity(parameters.get("body")));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			b = executeResponse(httpClient, htput);
		}
		return b;
	}

	/**
	 * Returns a stream over the live connection kept in the field and never disconnects it, so the
	 * caller must read or close the stream and then call disconnect(). Content-Type is forced only
	 * for POST here, not for PUT.
	 */
	private InputStream executeUrlConnectionStream(final String contentTypeHeader, String url, final String username, final String password, Map<String, String> headers, Map<String, String> parameters, int method) {
		InputStream inStream = null;

		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			Map<String, String> allHeaders = new HashMap<String, String>();
			if(headers != null && headers.size() > 0)
				allHeaders.putAll(headers);
			if(method == 1)
				allHeaders.put("Content-Type", contentTypeHeader);
			if(allHeaders.size() > 0) {
				Iterator<String> iter = allHeaders.keySet().iterator();
				while(iter.hasNext()) {
					String key1 = iter.next();
					String value = allHeaders.get(key1);
					connection.setRequestProperty(key1, value);
				}
			}

			if(username != null && password != null) {
				// Authenticator.setDefault applies to every URL connection in the process until
				// it is cleared when this call returns. Unlike the Basic header in executeUrlConnection,
				// credentials are only supplied when the server sends a challenge.
				Authenticator.setDefault(new Authenticator() {
					protected PasswordAuthentication getPasswordAuthentication() {
						return new PasswordAuthentication(username, password.toCharArray());
					}
				});
			}

			// The POST body is built exactly as in executeUrlConnection: null values skipped,
			// values URL-encoded, pairs joined by '&'.
			if(method == 1) {
				DataOutputStream out = null;

				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setChunkedStreamingMode(0);

				try {
					out = new DataOutputStream(connection.getOutputStream());

					if(parameters != null) {
						Iterator<String> paramsIter = parameters.keySet().iterator();
						StringBuffer requestBuffer = new StringBuffer();
						int count = 0;
						while(paramsIter.hasNext()) {
							String key = paramsIter.next();
							String value = parameters.get(key);
							if(value != null) {
								if(count++ > 0)
									requestBuffer.append("&");
								requestBuffer.append(key).append("=").append(URLEncoder.encode(value, "UTF-8"));
							}
						}

						out.writeBytes(requestBuffer.toString());
						boolean gzip = false;
						if(connection.getContentType() != null) {
							gzip = connection.getContentType().indexOf("gzip") != -1;
						}

						if(connection.getContentEncoding() != null && !gzip) {
							gzip = connection.getContentEncoding().indexOf("gzip") != -1;
						}

						InputStream content = null;
						try {
							content = (InputStream) connection.getContent();
							if (content == null)
								content = connection.getInputStream();

							// GZIPInputStream reads the gzip header when it is constructed, so a
							// body that is not gzip throws IOException here, which the catch below
							// logs, leaving the result null.
							if(gzip)
								inStream = new GZIPInputStream(content);
							else
								inStream = new BufferedInputStream(content);
						} catch (FileNotFoundException e) {
						}
					}
				} catch (IOException ioe) {
					ioe.printStackTrace();
				} finally {
					// Only the request output is closed; the response stream being returned stays
					// open for the caller.
					if (out != null) {
						try {
							out.flush();
							out.close();
						} catch (IOException ioe2) {
							ioe2.printStackTrace();
						}
					}
				}
			} 
			else if(method == 2) {
				connection.setRequestMethod("GET");
				boolean gzip = false;
				if(connection.getContentType() != null) {
					gzip = connection.getContentType().indexOf("gzip") != -1;
				}

				if(connection.getContentEncoding() != null && !gzip) {
					gzip = connection.getContentEncoding().indexOf("gzip") != -1;
				}

				InputStream content = null;
				try {
					content = (InputStream) connection.getContent();
					if (content == null)
						content = connection.getInputStream();

					if(gzip)
						inStream = new GZIPInputStream(content);
					else
						inStream = new BufferedInputStream(content);
				} catch (FileNotFoundException e) {

				}
			} else if(method == 3) {
				DataOutputStream out = null;

				connection.setRequestMethod("PUT");
				connection.setDoOutput(true);
				connection.setChunkedStreamingMode(0);

				try {
					out = new DataOutputStream(connection.getOutputStream());

					if(parameters != null) {

						StringBuffer requestBuffer = new StringBuffer();
						// Unlike executeUrlConnection, the value is sent with a key: "a b" is
						// written as "body=a+b".
						requestBuffer.append("body").append("=").append(URLEncoder.encode(parameters.get("body"), "UTF-8"));

						out.writeBytes(requestBuffer.toString());
						boolean gzip = false;
						if(connection.getContentType() != null) {
							gzip = connection.getContentType().indexOf("gzip") != -1;
						}

						if(connection.getContentEncoding() != null && !gzip) {
							gzip = connection.getContentEncoding().indexOf("gzip") != -1;
						}

						InputStream content = null;
						try {
							content = (InputStream) connection.getContent();
							if (content == null)
								content = connection.getInputStream();

							if(gzip)
								inStream = new GZIPInputStream(content);
							else
								inStream = new BufferedInputStream(content);
						} catch (FileNotFoundException e) {

						}
					}
				} catch (IOException ioe) {
					ioe.printStackTrace();
				} finally {
					if (out != null) {
						try {
							out.flush();
							out.close();
						} catch (IOException ioe2) {
							ioe2.printStackTrace();
						}
					}
				}
			} 
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(username != null && password != null)
				Authenticator.setDefault(null);
		}
		return inStream;
	}

	/**
	 * Builds the request exactly as executeHttpClient does, but returns the unread response stream
	 * from executeResponseStream, or null on failure.
	 */
	private InputStream executeHttpClientStream(String contentType, String url, final String username, final String password, final Map<String, String> headers, Map<String, String> parameters, int method) {
		InputStream inputStream = null;
		ArrayList<BasicNameValuePair> params = null;

		DefaultHttpClient httpClient = new DefaultHttpClient();
		if (username != null && password != null) {
			httpClient.getCredentialsProvider().setCredentials(AuthScope.ANY, 
					new UsernamePasswordCredentials(username, password));
		}
		Map<String, String> allHeaders = new HashMap<String, String>();
		if (headers != null && headers.size() > 0)
			allHeaders.putAll(headers);
		if(method == 1 || method == 3)
			allHeaders.put("Content-Type", contentType);
		if (allHeaders.size() > 0) {
			httpClient.addRequestInterceptor( new HttpRequestInterceptor() {

				@Override
				public void process(HttpRequest arg0, HttpContext arg1)
						throws org.apache.http.HttpException, IOException {
					Iterator<String> iter = allHeaders.keySet().iterator();
					while (iter.hasNext()) {
						String key = iter.next();
						String value = allHeaders.get(key);
						arg0.setHeader(key, value);
					}
				}
			});
		}
		if (method == 1) {
			HttpPost htpost = new HttpPost(url);

			if(parameters != null && parameters.size() > 0) {
				params = new ArrayList<BasicNameValuePair>();
				Iterator<String> paramsIter = parameters.keySet().iterator();
				while(paramsIter.hasNext()) {
					String key = paramsIter.next();
					String value = parameters.get(key);
					params.add(new BasicNameValuePair(key, value));
				}
			}
			if(params != null) {
				try {
					htpost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			inputStream = executeResponseStream(httpClient, htpost);
		} else if (method == 2) {
			HttpGet htget = new HttpGet(url);
			inputStream = executeResponseStream(httpClient, htget);
		}

		else if (method == 3) {
			HttpPut htput = new HttpPut(url);

			if(parameters != null && parameters.size() > 0) {
				try {
					htput.setEntity(new StringEntity(parameters.get("body")));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			inputStream = executeResponseStream(httpClient, htput);
		}

		return inputStream;
	}

	/**
	 * Always returns a Bundle, never null; it is empty when execute throws. Status keys are set
	 * only when the body was read successfully. The body is gunzipped when either the Content-Type
	 * or Content-Encoding header of the response mentions gzip.
	 */
	private Bundle executeResponse(HttpClient client, HttpRequestBase method) {
		Bundle b = new Bundle();
		String response = "";
		boolean gzip = false;
		try {
			// The status line is captured before the body is read, so it can still be reported if
			// the body read succeeds.
			HttpResponse webresponse = client.execute(method);
			StatusLine rline = webresponse.getStatusLine();
			HttpEntity response_entity = webresponse.getEntity();
			Header contentType = webresponse.getFirstHeader("Content-Type");
			Header aEncoderHeader = webresponse.getFirstHeader("Content-Encoding");
			if (contentType != null && contentType.getValue().indexOf("gzip") != -1)
				gzip = true;

			if (aEncoderHeader != null && aEncoderHeader.getValue().indexOf("gzip") != -1)
				gzip = true;

			// Without an entity, RESPONSE carries the reason phrase prefixed with "Error - " and
			// no status code is stored.
			if (response_entity != null) {
				try {
					if (gzip)
						response = StringUtils.readStream((new GZIPInputStream(response_entity.getContent())));
					else
						response = StringUtils.readStream(response_entity.getContent());
					b.putString("RESPONSE", response);
					b.putInt("STATUSCODE", rline.getStatusCode());
					b.putString("STATUSRESPONSE", rline.getReasonPhrase());
				} catch (IOException ioe) {
					b.putString("RESPONSE", "Error - " + ioe.getMessage());
				}
			}
			else {
				Logger.warn(TAG, "empty response entity, HTTP error occurred");
				b.putString("RESPONSE", "Error - " + webresponse.getStatusLine().getReasonPhrase());
			} 
		}
		catch (Exception e) {
			Logger.error(TAG, "executeResponse", e);
			e.printStackTrace();
		}
		return b;
	}

	/**
	 * Returns the response entity's content without reading it, wrapped in GZIPInputStream under
	 * the same gzip rule as executeResponse. The result is null when execute throws, when there is
	 * no entity, or when opening the content fails. The caller must close the stream.
	 */
	private InputStream executeResponseStream(HttpClient client,
			HttpRequestBase method) {
		InputStream inputstream = null;
		boolean gzip = false;
		try {
			HttpResponse webresponse = client.execute(method);
			HttpEntity response_entity = webresponse.getEntity();
			Header contentType = webresponse.getFirstHeader("Content-Type");
			Header aEncoderHeader = webresponse.getFirstHeader("Content-Encoding");
			if (contentType != null && contentType.getValue().indexOf("gzip") != -1)
				gzip = true;

			if (aEncoderHeader != null && aEncoderHeader.getValue().indexOf("gzip") != -1)
				gzip = true;

			if (response_entity != null) {
				try {
					// Constructing GZIPInputStream reads the gzip header at once, so a body that
					// is not gzip fails here and the result stays null.
					if (gzip) {
						inputstream = (new GZIPInputStream(response_entity.getContent()));
					} else {
						inputstream = response_entity.getContent();
					}
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			} else 
				Logger.warn(TAG, "empty response entity, HTTP error occurred");

		} catch (Exception e) {
			Logger.error(TAG, "executeResponseStream", e);
			e.printStackTrace();
		}
		return inputstream;
	}
}
