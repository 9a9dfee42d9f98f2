/*
 * Fetches storage credentials from the app's server once and uses them to put local files into
 * Amazon S3, returning the stored object's bucket and key. getAmazonCredentials must succeed
 * before either upload method is called; otherwise they throw UnsettedAmazonCredentials. The key
 * pair is kept in fields and reused by later calls on the same instance. Each upload builds a new
 * S3 client, optionally pointed at an endpoint from a system property, and hands the request to
 * upload, which blocks until the transfer finishes.
 */
package app.velvelio.helpers;

import android.content.Context;
import android.util.Log;

import app.velvelio.entities.responses.AmazonCredentials;
import app.velvelio.entities.responses.Response;
import app.velvelio.helpers.exceptions.UnsettedAmazonCredentials;
import app.velvelio.wsclient.Conexion;
import app.velvelio.wsclient.exceptions.EmptyResponse;
import app.velvelio.wsclient.exceptions.NoStableConnectionException;
import app.velvelio.wsclient.exceptions.NotAllowedConnectionTypeException;
import app.velvelio.wsclient.exceptions.NotAuthorizedAccessException;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.transfer.TransferManager;
import com.amazonaws.services.s3.transfer.Upload;
import com.amazonaws.services.s3.transfer.model.UploadResult;
import com.fasterxml.jackson.core.JsonParseException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;

public class AmazonS3Uploader extends Conexion {

	private static final String PATH_CREDENTIALS = "/velvelio/ntcredentials/channel";
	private static final String BUCKET = "velvelio";
	private static final String BUCKET_NAME = "velvelio/user_upload";
	private static final String HEADER_APPTOKEN = "APP_TOKEN_HEADER_PLACEHOLDER";
	private static final String HEADER_APPTOKEN_VALUE = "APP_TOKEN_VALUE_PLACEHOLDER";

	/**
	 * Both stay null until getAmazonCredentials succeeds, and the upload methods check both before
	 * building a client.
	 */
	String accessKeyId;
	String secretKey;

	public AmazonS3Uploader(Context context) {
		super(context);
	}
	
	public void getAmazonCredentials() throws ClientProtocolException, IOException, IllegalStateException, EmptyResponse, NoStableConnectionException, NotAuthorizedAccessException, NotAllowedConnectionTypeException{
		
		// Credentials are reused once fetched, so only the first successful call on an instance
		// contacts the server.
		if (accessKeyId!=null && secretKey!=null)
			return;
		try {
			
			// requestHandler is inherited and takes the method and path; its result is cast to
			// HttpGet to match METHOD_GET.
			HttpGet request = (HttpGet)requestHandler(METHOD_GET, PATH_CREDENTIALS);
			request.addHeader(HEADER_APPTOKEN, HEADER_APPTOKEN_VALUE);
			request.addHeader("594195741133638616640", HEADER_APPTOKEN_VALUE);
			request.addHeader("629620616633638616640", getSettingsDAO().getToken());
			
			byte[] response;
			HttpResponse httpResponse;
			//cliente http
			HttpClient client = getClient();
			//ejecuta el request
			httpResponse = client.execute(request);
			//extrae el string
			response = httpResponseContent(httpResponse);
			
			Log.i("Velvelio","Credentials Response: "+response.toString());
			//Parsea la respuesta
			AmazonCredentials amazonCredentials = parseJson(response, AmazonCredentials.class);

			// states 0 and OK both accept the credentials
			if (!amazonCredentials.getState().equals(0)){
				// Any other state throws. The two mapped states raise their own exceptions and the
				// rest raise IllegalStateException, so the fields stay unset and a later call
				// tries again.
				if (!amazonCredentials.getState().equals(Response.RESPONSE_STATUS_OK)){
					if (amazonCredentials.getState().equals(Response.RESPONSE_NOT_ALLOWED_CONNECTION_TYPE)){
						throw new NotAllowedConnectionTypeException();
					}
					if (amazonCredentials.getState().equals(Response.RESPONSE_NOT_AUTHORIZED_ACCESS)){
						throw new NotAuthorizedAccessException("");
					}
					throw new IllegalStateException("Unexpected credentials state: " + amazonCredentials.getState());
				}
			}
			// The fields are set only after the state check passes, so a rejected response never
			// leaves credentials set.
			this.accessKeyId = amazonCredentials.getAccessKeyID();
			this.secretKey = amazonCredentials.getAccessKey();
				
		} catch (SocketException e) {
			e.printStackTrace();
			// Socket errors, connect timeouts, unknown hosts and unparseable JSON all become
			// NoStableConnectionException; other IOExceptions propagate unchanged.
			throw new NoStableConnectionException();
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			throw new NoStableConnectionException();
		} catch (UnknownHostException e) {
			e.printStackTrace();
			throw new NoStableConnectionException();
		} catch (JsonParseException e) {
			e.printStackTrace();
			throw new NoStableConnectionException();
		}
		
		
	}
	
	public String uploadImage(String imagePath, String fileName) throws FileNotFoundException, AmazonServiceException, AmazonClientException, InterruptedException, UnsettedAmazonCredentials{

		if (this.accessKeyId==null || this.secretKey==null)
			throw new UnsettedAmazonCredentials();
		
		AmazonS3Client  amazonS3 = new AmazonS3Client(new BasicAWSCredentials(this.accessKeyId, this.secretKey));
		// When the system property velvelio.s3_endpoint is set, the client targets that endpoint
		// with path-style access, which puts the bucket in the URL path instead of the host name.
		if (System.getProperty("velvelio.s3_endpoint") != null) { amazonS3.setEndpoint(System.getProperty("velvelio.s3_endpoint")); amazonS3.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build()); }
		
        File file = new File(imagePath);
		ObjectMetadata metadata = new ObjectMetadata();
		metadata.setContentLength(file.length());

		// withBucketName replaces the bucket passed to the constructor, so the object goes to
		// BUCKET_NAME under fileName, and the PublicRead ACL makes it publicly readable.
		PutObjectRequest request = new PutObjectRequest(
				BUCKET, fileName, file)
		.withCannedAcl(CannedAccessControlList.PublicRead).withBucketName(BUCKET_NAME);
		return upload(amazonS3, request);
	}

	public String uploadFileToS3(String filePath, String fileName, String bucketNameS3, String userID, String mimeType) throws FileNotFoundException, AmazonServiceException, AmazonClientException, InterruptedException, UnsettedAmazonCredentials{

		if (this.accessKeyId==null || this.secretKey==null)
			throw new UnsettedAmazonCredentials();

		AmazonS3Client  amazonS3 = new AmazonS3Client(new BasicAWSCredentials(this.accessKeyId, this.secretKey));
		if (System.getProperty("velvelio.s3_endpoint") != null) { amazonS3.setEndpoint(System.getProperty("velvelio.s3_endpoint")); amazonS3.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build()); }

		File file = new File(filePath);
		ObjectMetadata metadata = new ObjectMetadata();
		metadata.setContentLength(file.length());
		metadata.setContentType(mimeType);
		// The key is prefixed with the user id: userID "42" and fileName "a.pdf" give the key
		// "42/a.pdf", and mimeType becomes the object's content type.
		PutObjectRequest request = new PutObjectRequest(
				bucketNameS3, userID + "/" + fileName, file).withMetadata(metadata);
		return upload(amazonS3, request);
	}

	/**
	 * Runs the upload on a transfer manager of its own, shut down when the upload ends so its
	 * threads don't pile up; returns "bucket/key".
	 */
	private static String upload(AmazonS3Client amazonS3, PutObjectRequest request) throws AmazonServiceException, AmazonClientException, InterruptedException {
		final TransferManager transferManager = new TransferManager(amazonS3);
		UploadResult uploadResult;
		try {
			final Upload upload = transferManager.upload(request);

			// Blocks the calling thread until the transfer completes. A failed transfer surfaces
			// as an Amazon exception and an interrupt as InterruptedException, and in both cases
			// the return below is never reached.
			uploadResult = upload.waitForUploadResult();
		} finally {
			transferManager.shutdownNow();
		}

		// With bucket "b" and key "42/a.pdf", this returns "b/42/a.pdf".
		return uploadResult.getBucketName()+"/"+uploadResult.getKey();
	}
	
}
