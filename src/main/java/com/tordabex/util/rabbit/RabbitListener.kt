/*
 * Holds one RabbitMQ connection and channel per instance. connect opens them once, and
 * registerListener then declares a temporary queue on that channel, binds it to an exchange and
 * routing key, and passes each message body as text to a callback. registerListener needs connect
 * to have succeeded first, because with a null channel it returns without subscribing. close shuts
 * the connection and aborts the channel, ignoring errors.
 */
package com.tordabex.util.rabbit

import com.rabbitmq.client.AMQP
import com.rabbitmq.client.Channel
import com.rabbitmq.client.Connection
import com.rabbitmq.client.ConnectionFactory
import com.rabbitmq.client.Consumer
import com.rabbitmq.client.DefaultConsumer
import com.rabbitmq.client.Envelope

import java.util.HashMap

import timber.log.Timber

class RabbitListener {

    private var running: Boolean = false;
    private var connection: Connection? = null;
    private var channel: Channel? = null;

    fun close() {
        running = false;
        try {
            connection?.close()
            channel?.abort()
        } catch (_: Exception) {

        }
    }

    fun connect() {
        // Repeated calls reuse the existing channel instead of opening another connection.
        if (channel != null) return;
        try {
            Timber.i("Connecting Rabbit Listener to RabbitMQ");
            val connectionFactory = ConnectionFactory()
            // Credentials and host come from JVM system properties with fallbacks; the port is the
            // standard AMQP port, and the connect timeout is 1500 ms.
            connectionFactory.username = System.getProperty("tordabex.rabbit.username", "guest")
            connectionFactory.password = System.getProperty("tordabex.rabbit.password", "guest")
            connectionFactory.host = System.getProperty("tordabex.rabbit.host", "203.0.113.10")
            connectionFactory.port = ConnectionFactory.DEFAULT_AMQP_PORT
            connectionFactory.isAutomaticRecoveryEnabled = true
            connectionFactory.connectionTimeout = 1500

            // On failure the error is logged and channel stays null.
            connection = connectionFactory.newConnection()
            channel = connection?.createChannel()
        } catch (e: Exception) {
            Timber.e(e, "Connecting to RabbitMQ failed");
        }
    }

    fun registerListener(exchangeName: String, routingKey: String, cb: (String) -> Unit) {
        try {
            Timber.i("Register Rabbit Listener, exchange: $exchangeName, routing key: $routingKey");
            // declare a server-named queue; its messages expire after 60 s (a queue argument)

            val args: MutableMap<String, Any?> = HashMap()
            args["x-message-ttl"] = 60000
            // Besides being server-named, the queue is non-durable, exclusive to this connection
            // and auto-deleted, so it disappears with the connection or its last consumer.
            val queueName = channel?.queueDeclare("", false, true, true, args)?.queue;
            Timber.i("Rabbit Listener queue name: $queueName");

            // queueName is null when channel is null, so nothing is bound or consumed.
            if (queueName == null) return;

            channel?.queueBind(queueName, exchangeName, routingKey)

            val consumer: Consumer = object : DefaultConsumer(channel) {
                override fun handleDelivery(
                    consumerTag: String?,
                    envelope: Envelope?,
                    properties: AMQP.BasicProperties?,
                    body: ByteArray?
                ) {
                    if (body == null) return;
                    // The body is decoded as UTF-8, and the callback runs on the client library's
                    // consumer thread.
                    Timber.i("Receive new message from Rabbit Listener: ${body.decodeToString()}");
                    cb(body.decodeToString());
                }
            }

            // With auto-acknowledge on, each message is acked on delivery, so an exception in cb
            // does not requeue it.
            channel?.basicConsume(queueName, true, consumer)

        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }
}
